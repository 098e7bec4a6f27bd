/*
 * Keeps SDK state: static game data and listener shared process-wide, plus per-instance context
 * and callback.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;

public class SdkState {
    public static GameData gameData;
    public Context context;
    public Callback2 callback;
    public static LSListener lsListener;

    public static interface Callback2 {
    }


}

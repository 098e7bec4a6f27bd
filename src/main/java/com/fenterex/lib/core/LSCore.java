package com.fenterex.lib.core;

import android.content.Context;

import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;

public class LSCore extends GameCore {
    public static LSCore instance;

    public static final byte[] lock=new byte[0];

    public static LSCore getInstance(){
        if(instance==null){
            synchronized (lock){
                if(instance==null){
                    instance=new LSCore();
                }
            }
        }

        return instance;
    }

    @Override
    public ILSApi getPlatform(Context context, GameData gameData, LSListener listener) {
        return new CorePlatform(context, gameData, listener);
    }
}

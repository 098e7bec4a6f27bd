/*
 * Holds a process-wide ActivityHolder that builds the SDK platform and publishes it in
 * GameCore.sdkapi. initSdk reads the CoreListener stored in the inherited callback field and the
 * static gameData and lsListener from SdkState, so these must be set before it runs. It then calls
 * initPlatform with the core's context.
 */
package com.fenterex;

import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.CoreListener;
import com.fenterex.lib.platform.BasePlatform;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.utils.Logger;

public class ActivityHolder extends SdkState {
    public static ActivityHolder instance;

    // With initState 0 a CorePlatform is created, otherwise the game core supplies the platform.
    public final synchronized void initSdk() {
        if (FastLoginDialog.initState == 0) {
            CoreListener coreListener = (CoreListener) this.callback;
            if (coreListener == null) {
                // Without a callback this throws a NullPointerException before GameCore.sdkapi is
                // touched.
                throw null;
            }
            Logger.i("GameCore initMYSDK()");
            GameCore core = coreListener.core;
            BasePlatform corePlatform = new CorePlatform(core.mContext, SdkState.gameData, SdkState.lsListener);
            GameCore.sdkapi = corePlatform;
            corePlatform.initPlatform(coreListener.core.mContext);
            return;
        }
        CoreListener coreListener = (CoreListener) this.callback;
        if (coreListener == null) {
            throw null;
        }
        Logger.i("GameCore initSuccese()");
        GameCore core = coreListener.core;
        // The core chooses the platform here, and it is cast to BasePlatform for initialisation,
        // so it must be one.
        GameCore.sdkapi = core.getPlatform(core.mContext, SdkState.gameData, SdkState.lsListener);
        ((BasePlatform) GameCore.sdkapi).initPlatform(coreListener.core.mContext);
    }

    public static ActivityHolder createInstance() {
        synchronized (ActivityHolder.class) {
            // The class lock means concurrent first calls create only one instance; getInstance
            // skips the lock once the field is set.
            if (instance == null) {
                instance = new ActivityHolder();
            }
        }
        return instance;
    }

    public static ActivityHolder getInstance() {
        return instance == null ? createInstance() : instance;
    }
}

/*
 * Sends launch, registration and payment events to GismSDK through a lazily created shared
 * instance. The constructor checks by reflection whether the SDK class can be loaded. Each report
 * then runs only when that check passed, ReferResolver.adLogEnabled is set and userEnabled has
 * been switched on. userEnabled starts false, so nothing is reported until a caller enables it.
 */
package com.fenterex;

import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.fenterex.lib.ad.jrtt.JrttUtil;
import com.fenterex.lib.model.ReferResolver;

public class GismTracker {
    public static GismTracker instance;
    public boolean sdkPresent;
    public boolean userEnabled;
    public int payAmount;

    /**
     * Double-checked creation makes only one thread build the instance, although the lock is taken
     * on JrttUtil.class rather than on this class.
     */
    public static GismTracker getInstance() {
        if (instance == null) {
            synchronized (JrttUtil.class) {
                if (instance == null) {
                    instance = new GismTracker();
                }
            }
        }
        return instance;
    }

    /**
     * If Class.forName fails, sdkPresent stays false and the report methods never touch GismSDK
     * classes.
     */
    public GismTracker() {
        try {
            Class.forName("com.gism.sdk.GismSDK");
            sdkPresent = true;
        } catch (Exception e) {
            sdkPresent = false;
        }
    }

    public void reportLaunch() {
        if (sdkPresent && ReferResolver.adLogEnabled && userEnabled) {
            GismSDK.onLaunchApp();
        }
    }

    public void reportRegister(String type) {
        if (sdkPresent && ReferResolver.adLogEnabled && userEnabled) {
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType(type)
                    .build());
        }
    }

    /**
     * Reports whatever payAmount currently holds, so callers must set the field before calling
     * this. It starts at 0.
     */
    public void reportPay() {
        if (sdkPresent && ReferResolver.adLogEnabled && userEnabled) {
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .isPaySuccess(true)
                    .payAmount(payAmount)
                    .build());
        }
    }
}

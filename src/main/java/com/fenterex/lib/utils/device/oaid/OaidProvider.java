/*
 * Makes OaidHelper's lookup a single app-wide instance with its own callback type. init forwards
 * the helper's result to OaidCallback unchanged, including a null OAID.
 */
package com.fenterex.lib.utils.device.oaid;

import android.content.Context;
import android.support.annotation.Nullable;

import com.fenterex.OaidHelper;

/**
 * The SDK's OAID source: the vendor lookup of OaidHelper, one shared instance, its result kept in
 * link_prefs "dev_oaid".
 */
public class OaidProvider extends OaidHelper {

    public interface OaidCallback {
        void onOaidResult(@Nullable String oaid);
    }

    public static OaidProvider getInstance() {
        // Locks on OaidHelper.class and replaces an instance that is still null or is another
        // OaidHelper type before the cast below.
        synchronized (OaidHelper.class) {
            if (!(instance instanceof OaidProvider)) {
                instance = new OaidProvider();
            }
        }
        return (OaidProvider) instance;
    }

    /** Starts the lookup once; the callback may come on a worker thread. */
    public void init(Context context, final OaidCallback callback) {
        requestOaid(context, new OaidHelper.OaidCallback() {
            @Override
            public void onResult(@Nullable String oaid) {
                callback.onOaidResult(oaid);
            }
        });
    }
}

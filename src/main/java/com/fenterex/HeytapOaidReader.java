/*
 * Holds a Heytap open id service binder that arrives through its own connection, and reads ids
 * from it on demand. Unlike the other vendor readers it doesn't extend VendorServiceReader, and it
 * never binds or waits by itself.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.deviceid.IOpenId;

/**
 * Heytap (Oppo, Realme, OnePlus) open id service. OaidHelper binds {@link #connection} itself and
 * reads the ids once {@link #service} is set.
 */
public class HeytapOaidReader {
    public final Context context;
    /**
     * volatile because the connection callback sets it on the main thread while getId may run on
     * another; it is null before connecting and after a disconnect.
     */
    public volatile IOpenId service;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IOpenId.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public HeytapOaidReader(Context context) {
        this.context = context;
    }

    /** type is "OUID", "DUID" or "AUID"; the caller is named by its package and signing SHA1. */
    public String getId(String type) {
        // The signing digest is lower-cased before it is sent along with the package name.
        String sha1 = DeviceInfo.getSignatureDigest(context, "SHA1").toLowerCase();
        return service.getOpenId(context.getPackageName(), sha1, type);
    }
}

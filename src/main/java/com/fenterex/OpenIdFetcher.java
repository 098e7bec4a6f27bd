/*
 * Binds to an identifier service of another installed package, waits on a one-slot queue for the
 * binder the connection hands over, and makes one raw transact call whose reply string is returned
 * as the open id. getOpenId blocks until the service connects, and onServiceConnected is delivered
 * on the main thread, so the method has to run on a worker thread.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the open device id from the Huawei open device identifier service.
 */
public class OpenIdFetcher {

    public Context context;

    public OpenIdFetcher(Context context) {
        this.context = context;
    }

    /**
     * Holds at most one binder; take() in getOpenId waits until the connection puts it here.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public String getOpenId() {
        String openId = null;
        try {
            this.context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        // A failed bind returns null without unbinding.
        if (!this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            IBinder binder = binderQueue.take();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token must match the service interface; readException rethrows any error the
                // service wrote ahead of the id string.
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                openId = reply.readString();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                // Both parcels go back to the pool whether the call threw or not.
                data.recycle();
                reply.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // After a successful bind, this always unbinds, even on failure. openId is still null
            // if any step threw.
            this.context.unbindService(this.connection);
        }

        return openId;
    }
}

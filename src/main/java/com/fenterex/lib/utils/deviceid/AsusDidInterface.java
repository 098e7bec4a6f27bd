/*
 * Calls a vendor supplementary-ID service over Binder. Proxy wraps an IBinder obtained elsewhere
 * and sends one synchronous transaction. It returns the string the service writes back, or null if
 * anything throws.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.IBinder;
import android.os.IInterface;

public interface AsusDidInterface extends IInterface {

    final class Proxy implements AsusDidInterface {
        private IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        public String getSupplementaryDid() {
            String did = null;
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                // Flags 0 makes this a blocking two-way call. readException rethrows any error the
                // service reported, which lands in the catch and leaves did null.
                remote.transact(3, data, reply, 0);
                reply.readException();
                did = reply.readString();
            } catch (Throwable error) {
                error.printStackTrace();
            }
            data.recycle();
            reply.recycle();
            return did;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}

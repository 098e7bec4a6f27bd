/*
 * Fetches an open device identifier from a service reached through Binder.
 * OpenDeviceIdentifierProxy wraps the IBinder, sends the interface token in one blocking
 * transaction and returns the string from the reply, or null after printing any error.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.IBinder;
import android.os.IInterface;

public interface IOpenDeviceIdentifier extends IInterface {

    final class OpenDeviceIdentifierProxy implements IOpenDeviceIdentifier {
        private IBinder remote;

        public OpenDeviceIdentifierProxy(IBinder remote) {
            this.remote = remote;
        }

        public String getOaid() {
            String oaid = null;
            android.os.Parcel data = android.os.Parcel.obtain();
            android.os.Parcel reply = android.os.Parcel.obtain();
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                // Both parcels come from Android's pool and go back through recycle below. The
                // reply is read in the order it was written: exception status first, then the
                // string.
                remote.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Throwable error) {
                error.printStackTrace();
            }
            data.recycle();
            reply.recycle();
            return oaid;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}

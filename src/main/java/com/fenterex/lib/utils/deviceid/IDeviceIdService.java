/*
 * Reads a device identifier from a vendor service reached through Binder. DeviceIdServiceProxy
 * writes the interface token, makes one blocking call and returns the reply string; any failure is
 * printed and yields null.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IDeviceIdService extends IInterface {

    class DeviceIdServiceProxy implements IDeviceIdService {
        private IBinder remote;

        public DeviceIdServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public String getDeviceId() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String oaid = null;
            try {
                // A standard AIDL stub enforces this token, so a mismatch comes back as an
                // exception from readException and the method returns null.
                data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            reply.recycle();
            data.recycle();
            return oaid;
        }
    }
}

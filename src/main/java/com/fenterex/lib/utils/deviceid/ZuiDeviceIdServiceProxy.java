/*
 * Implements IZuiDeviceId as a Binder client. getDeviceId writes the interface token, makes one
 * blocking call, and returns the reply string, or null after printing the error.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.IBinder;
import android.os.Parcel;

public class ZuiDeviceIdServiceProxy implements IZuiDeviceId {
    private IBinder remote;

    public ZuiDeviceIdServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public String getDeviceId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String oaid = null;
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            remote.transact(1, data, reply, 0);
            reply.readException();
            oaid = reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The catch handles only Exception; the finally block still recycles both parcels if
            // an Error propagates.
            reply.recycle();
            data.recycle();
        }
        return oaid;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}

/*
 * Implements IMsaId by sending one blocking Binder transaction with the interface token and
 * returning the string in the reply. On any throwable it returns null without logging anything.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.IBinder;
import android.os.Parcel;

public class MsaIdServiceProxy implements IMsaId {
    private IBinder remote;

    public MsaIdServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String getMsaId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String oaid = null;
        try {
            data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
            remote.transact(3, data, reply, 0);
            reply.readException();
            oaid = reply.readString();
        } catch (Throwable e) {
        }
        // The catch takes every Throwable, so control always reaches these lines and both pooled
        // parcels are returned whether or not the call succeeded.
        reply.recycle();
        data.recycle();
        return oaid;
    }
}

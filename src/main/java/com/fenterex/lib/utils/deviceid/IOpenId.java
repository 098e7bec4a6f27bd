/*
 * Defines a Binder interface that takes a package name, an sf value and a signature, and returns
 * an identifier string. Stub.asInterface turns a raw IBinder into an IOpenId. That is the local
 * object when the binder lives in this process, and otherwise a Proxy that marshals the three
 * strings and makes one blocking call. Errors are printed and give null.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IOpenId extends IInterface {

    String getOpenId(String packageName, String sf, String signature);

    abstract class Stub extends Binder implements IOpenId {

        /**
         * Returns null for a null binder. queryLocalInterface only finds an object when the binder
         * was registered in this process under the same descriptor, so a cross-process binder gets
         * wrapped in a new Proxy on each call.
         */
        public static IOpenId asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iInterface != null && iInterface instanceof IOpenId) {
                return (IOpenId) iInterface;
            }
            return new Proxy(binder);
        }

        public static class Proxy implements IOpenId {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public String getOpenId(String packageName, String sf, String signature) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String oaid = null;
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // Parcel data is positional, so the order of these three writes is the order
                    // in which the receiver reads them; swapping lines changes which argument it
                    // sees.
                    data.writeString(packageName);
                    data.writeString(sf);
                    data.writeString(signature);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    oaid = reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return oaid;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

    }
}

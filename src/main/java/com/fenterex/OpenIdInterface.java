/*
 * Binder interface split into the usual Stub and Proxy. asInterface returns the local object when
 * the binder holds one under the descriptor string, and otherwise wraps the binder in a Proxy
 * whose only method returns that binder.
 */
package com.fenterex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OpenIdInterface extends IInterface {

    public static abstract class Stub extends Binder implements OpenIdInterface {

        public static OpenIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OpenIdInterface)) {
                // A null local result, or one of another type, falls back to the proxy.
                return new Proxy(iBinder);
            }
            return (OpenIdInterface) queryLocalInterface;
        }

        public static class Proxy implements OpenIdInterface {
            public IBinder remote;
            public Proxy( IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

        }
    }
}

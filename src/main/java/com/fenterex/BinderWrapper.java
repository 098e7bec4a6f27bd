/*
 * Wraps an IBinder in a public field as an IInterface whose asBinder returns null.
 */
package com.fenterex;

import android.os.IBinder;
import android.os.IInterface;

public class BinderWrapper implements IInterface {
    public IBinder remote;
    public BinderWrapper(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}

/*
 * Reads the Asus supplementary device id by binding the vendor DID service through its action and
 * component, then querying the returned binder through AsusDidInterface.Proxy. The base class does
 * the binding, the waiting and the unbinding.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenterex.lib.utils.deviceid.AsusDidInterface;

/**
 * Asus supplementary device id service.
 */
public class AsusOaidReader extends VendorServiceReader {

    public AsusOaidReader(Context context) {
        super(context);
    }

    public String getOaid() {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        return read(intent);
    }

    @Override
    String read(IBinder binder) {
        // Runs while the service is still bound; the base class unbinds right after this returns.
        return new AsusDidInterface.Proxy(binder).getSupplementaryDid();
    }
}

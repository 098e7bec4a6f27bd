/*
 * Reads the MSA id by binding MsaIdService with the bind action and the app's package name as an
 * extra, then querying MsaIdServiceProxy. The base class binds, waits and unbinds.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenterex.lib.utils.deviceid.MsaIdServiceProxy;

/**
 * ZTE, SSUI and FreemeOS builds: the MSA id service.
 */
public class SsuiOaidReader extends VendorServiceReader {

    public SsuiOaidReader(Context context) {
        super(context);
    }

    public String getOaid() {
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        // The package name travels in the intent extras, where the bound service can read it.
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        return read(intent);
    }

    @Override
    String read(IBinder binder) {
        return new MsaIdServiceProxy(binder).getMsaId();
    }
}

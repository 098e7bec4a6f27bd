/*
 * Stand-in for the MSA device-id SDK's entry point (outside SDK; the device's id service is not rebuilt).
 * It answers through the listener as that service would, with an OAID derived from the device's
 * ANDROID_ID, and returns 0 (the call was accepted).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}

/*
 * Reads the Samsung device id by binding the deviceidservice component and querying it through
 * IDeviceIdService.DeviceIdServiceProxy; VendorServiceReader does the binding, the 3 s wait and
 * the unbinding.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenterex.lib.utils.deviceid.IDeviceIdService;

/**
 * Samsung device id service.
 */
public class SamsungOaidReader extends VendorServiceReader {

    public SamsungOaidReader(Context context) {
        super(context);
    }

    /**
     * Returns the service's getDeviceId answer, or null when the bind fails or no binder arrives
     * in time.
     */
    public String getOaid() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService"));
        return read(intent);
    }

    @Override
    String read(IBinder binder) {
        return new IDeviceIdService.DeviceIdServiceProxy(binder).getDeviceId();
    }
}

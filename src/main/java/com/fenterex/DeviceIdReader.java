/*
 * Reads the ZUI device id by binding the deviceidservice component and asking
 * ZuiDeviceIdServiceProxy for it; the base class binds, waits and unbinds.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenterex.lib.utils.deviceid.ZuiDeviceIdServiceProxy;

/**
 * Lenovo/Motorola (ZUI) device id service.
 */
public class DeviceIdReader extends VendorServiceReader {

    public DeviceIdReader(Context context) {
        super(context);
    }

    public String readDeviceId() {
        // The intent names only the component, with no action, unlike the Asus and MSA readers.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"));
        return read(intent);
    }

    @Override
    String read(IBinder binder) {
        return new ZuiDeviceIdServiceProxy(binder).getDeviceId();
    }
}

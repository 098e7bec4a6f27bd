/*
 * Contract for a Binder interface returning one device identifier string; ZuiDeviceIdServiceProxy
 * implements it.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.IInterface;

public interface IZuiDeviceId extends IInterface {
    String getDeviceId();
}

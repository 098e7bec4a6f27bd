/*
 * Contract for a Binder interface that returns one identifier string; MsaIdServiceProxy implements
 * it.
 */
package com.fenterex.lib.utils.deviceid;

import android.os.IInterface;

public interface IMsaId extends IInterface {
    String getMsaId();
}

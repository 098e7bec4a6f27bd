/*
 * Lazily builds a single PhoneInfo whose IMEI field holds the telephony device id, or the
 * supplier's OAID when the device id is empty. setIdSupplier drops the cached instance, so the
 * next getInstance recomputes with the new supplier.
 */
package ks.sdk.common.utils.misc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bun.supplier.IdSupplier;

/**
 * The device's ids: IMEI when the phone gives one, else the OAID from the MSA id supplier.
 */
public class PhoneInfo {
    private static PhoneInfo instance;
    private static IdSupplier idSupplier;

    public String IMEI;

    private PhoneInfo(Context context) {
        try {
            // getDeviceId can throw SecurityException when the permission is missing. That is
            // caught and logged, leaving IMEI null so the OAID fallback runs.
            IMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
        }
        if (TextUtils.isEmpty(IMEI) && idSupplier != null) {
            IMEI = idSupplier.getOAID();
        }
    }

    public static void setIdSupplier(IdSupplier supplier) {
        idSupplier = supplier;
        // Clearing the instance makes the next lookup use the new supplier.
        instance = null;
    }

    public static PhoneInfo getInstance(Context context) {
        // The context is used only on the first call after a reset; later calls ignore it.
        if (instance == null) {
            instance = new PhoneInfo(context);
        }
        return instance;
    }
}

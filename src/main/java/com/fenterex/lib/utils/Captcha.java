/*
 * Guesses whether the app runs on an emulator from build strings and known QEMU device files, and
 * returns true on the first match.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Emulator check; the result goes to the server as allow_sl ("1" on an emulator). Never throws.
 */
public class Captcha {
    private static final String[] QEMU_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so"};

    public static boolean isEnableCaptcha(Context context) {
        try {
            String fingerprint = Build.FINGERPRINT.toLowerCase();
            String model = Build.MODEL.toLowerCase();
            String hardware = Build.HARDWARE.toLowerCase();
            String product = Build.PRODUCT.toLowerCase();
            // A single string match is enough: hardware "ranchu" returns true without any file
            // check.
            if (fingerprint.startsWith("generic") || fingerprint.contains("emulator") || model.contains("emulator")
                    || model.contains("android sdk built for") || hardware.contains("goldfish")
                    || hardware.contains("ranchu") || product.contains("sdk") || product.contains("emulator")) {
                return true;
            }
            // The files are checked only when no build string matched, and the first file that
            // exists ends the search.
            for (String path : QEMU_FILES) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure during the checks falls through to false.
            e.printStackTrace();
        }
        return false;
    }
}

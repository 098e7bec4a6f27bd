/*
 * Holds the DESede key string that DesCipher reads on every call.
 */
package com.fenterex.lib.http.crypto;

public class CryptoKeys {

    public static String KEY = "YOUR_DESEDE_KEY_PLACEHOLDER_0000";

}

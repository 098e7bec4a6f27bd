/*
 * Two-way string transform; DesCipher implements it with Triple DES and Base64.
 */
package com.fenterex.lib.http.crypto;

public interface Cryptor {
    String encrypt(String value);

    String decrypt(String value);
}

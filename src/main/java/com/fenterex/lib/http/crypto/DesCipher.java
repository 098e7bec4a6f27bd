/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, using
 * CryptoKeys.KEY and the same 8-byte IV on every call. Ciphertext travels as Base64 text. Both
 * directions return null instead of throwing when anything fails, so callers must check for null.
 */
package com.fenterex.lib.http.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher implements Cryptor {

    /**
     * DESedeKeySpec uses the first 24 bytes of the key's default-charset bytes and throws
     * InvalidKeyException when there are fewer than 24.
     */
    private static Key createKey(String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());
        // 创建密钥工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        // 生成key
        Key secretKey = keyFactory.generateSecret(dks);
        return secretKey;
    }

    @Override
    public String encrypt(String value) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // The IV is 8 bytes, the DES block size that CBC needs; decrypt must use the same
            // bytes to recover the text.
            IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, createKey(CryptoKeys.KEY), iv);
            byte[] data = cipher.doFinal(value.getBytes());
            // Base64.DEFAULT wraps the output into 76-character lines, each ending in a newline.
            result = new String(Base64.encode(data, Base64.DEFAULT), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String decrypt(String value) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, createKey(CryptoKeys.KEY), iv);
            byte[] data = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            result = new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

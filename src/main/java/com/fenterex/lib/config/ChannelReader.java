/*
 * Reads a channel string stored in a block appended to the end of the app's own APK file.
 * readTrailer checks for the four-byte "MCPT" magic at the very end and reads the length-prefixed
 * version string just before it. For version "1.1" only, readEncryptedTrailer then walks further
 * back to a flag byte, a two-byte length and the payload, and decrypts the payload with DES when
 * the flag is 1. All offsets are counted backward from the end of the file and every length is
 * little-endian; readChannel wraps the chain and turns any failure into null.
 */
package com.fenterex.lib.config;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelReader {
    private static final Charset TRAILER_CHARSET = Charset.forName("UTF-8");
    private static final String MAGIC_BYTES = "MCPT";
    private static final Charset MC_CHARSET = Charset.forName("UTF-8");

    /**
     * Returns null when the file cannot be read, the magic is absent, the version is not "1.1" or
     * decryption fails: a null result from readEncryptedTrailer makes the String constructor
     * throw, and the empty catch turns every exception into null.
     */
    @Nullable
    public static String readChannel(Context context) {
        String channel = null;
        try {
            File apk = new File(context.getPackageCodePath());
            // Non-empty, so payloads flagged as encrypted are decrypted with it; DESKeySpec uses
            // only its first eight bytes.
            String key = "CHANNEL_DES_KEY_PLACEHOLDER";
            byte[] trailerBytes = readEncryptedTrailer(apk, key);
            channel = new String(trailerBytes, MC_CHARSET);
        } catch (Exception e) {
        }
        return channel;
    }

    /**
     * Builds a signed short from two bytes, low byte first; for example, bytes 0x10, 0x00 give 16.
     * Values of 0x8000 and above come out negative.
     */
    private static short readShortLittleEndian(byte[] bytes, int offset) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(bytes[offset]);
        byteBuffer.put(bytes[offset + 1]);
        return byteBuffer.getShort(0);
    }

    /**
     * readFully throws EOFException if fewer than buf.length bytes remain after off, and
     * readChannel turns that into null.
     */
    private static void readFullyAt(RandomAccessFile randomAccessFile, long off, byte[] buf) throws IOException {
        randomAccessFile.seek(off);
        randomAccessFile.readFully(buf);
    }

    // Version 1.1 block in front of the trailer: payload, 2-byte little-endian length, 1-byte encrypted flag.
    private static byte[] readEncryptedTrailer(File file, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        Object[] readTrailer = readTrailer(randomAccessFile);
        long versionOffset = (Long) readTrailer[0];
        String version = (String) readTrailer[1];
        byte[] result = null;
        if ("1.1".equals(version)) {
            byte[] flagBytes = new byte[1];
            // Example: a versionOffset of 1000 puts the flag at byte 999 and the length at bytes
            // 997 to 998; a length of 12 then puts the payload at bytes 985 to 996.
            long flagOffset = versionOffset - 1;
            readFullyAt(randomAccessFile, flagOffset, flagBytes);
            boolean encrypted = flagBytes[0] == 1;
            byte[] lengthBytes = new byte[2];
            long lengthOffset = flagOffset - 2;
            readFullyAt(randomAccessFile, lengthOffset, lengthBytes);
            // A length of 32768 or more reads as negative, so new byte[] throws
            // NegativeArraySizeException and readChannel returns null.
            byte[] payload = new byte[readShortLittleEndian(lengthBytes, 0)];
            readFullyAt(randomAccessFile, lengthOffset - payload.length, payload);
            // Any flag value other than 1, or a null or empty key, returns the payload bytes
            // unchanged.
            if (encrypted && key != null && key.length() > 0) {
                result = decryptDes(key, payload);
            } else {
                result = payload;
            }
        }
        randomAccessFile.close();
        return result;
    }

    /**
     * Uses CBC with PKCS5 padding; with a wrong key or IV, doFinal typically throws
     * BadPaddingException, which propagates up so that readChannel returns null.
     */
    private static byte[] decryptDes(String key, byte[] value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(Charset.forName("UTF-8")));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The IV is fixed and has to match the one used to write the block.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[]{(byte)1, (byte)3, (byte)1, (byte)4, (byte)5, (byte)2, (byte)0, (byte)1}));
        return cipher.doFinal(value);
    }

    // Reads the "MCPT" trailer at the end of the file; returns the offset in front of it and its version string.
    private static Object[] readTrailer(RandomAccessFile randomAccessFile) throws IOException {
        String version = null;
        byte[] bytes = MAGIC_BYTES.getBytes(TRAILER_CHARSET);
        byte[] magic = new byte[bytes.length];
        // Starts as the offset of the magic; if the magic does not match, this offset is returned
        // unchanged with a null version.
        long length = randomAccessFile.length() - ((long) bytes.length);
        long magicOffset = 0 + length;
        // A file shorter than four bytes gives a negative offset, and seek throws IOException.
        readFullyAt(randomAccessFile, magicOffset, magic);
        if (Arrays.equals(magic, bytes)) {
            byte[] lengthBytes = new byte[2];
            // Example: in a 5000-byte file the magic sits at 4996 and the version length at 4994
            // to 4995; a length of 3 for "1.1" puts the version at 4991 to 4993, and 4991 is
            // returned.
            long lengthOffset = magicOffset - 2;
            readFullyAt(randomAccessFile, lengthOffset, lengthBytes);
            int versionLength = readShortLittleEndian(lengthBytes, 0);
            byte[] versionBytes = new byte[versionLength];
            long versionOffset = (lengthOffset - ((long) versionLength)) + 0;
            readFullyAt(randomAccessFile, versionOffset, versionBytes);
            version = new String(versionBytes, TRAILER_CHARSET);
            length = versionOffset;
        }
        // Callers read the result by position: element 0 is a Long offset, element 1 is the String
        // version or null.
        return new Object[]{Long.valueOf(length), version};
    }
}

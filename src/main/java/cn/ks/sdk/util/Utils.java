package cn.ks.sdk.util;

import java.security.SecureRandom;

/**
 * Small helpers of the login screens.
 */
public class Utils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /** A lower-case letter followed by seven letters or digits: a valid user name and password. */
    public static String getRandomUserNameOrPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        builder.append(CHARS.charAt(random.nextInt(26)));
        for (int i = 0; i < 7; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}

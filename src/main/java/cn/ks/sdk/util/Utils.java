/*
 * Generates random eight-character credentials and checks resident ID numbers by their format and
 * check character.
 */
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
        // nextInt(26) picks only from the first 26 characters, which are the letters, so the
        // result never starts with a digit.
        builder.append(CHARS.charAt(random.nextInt(26)));
        for (int i = 0; i < 7; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * A resident ID number: 15 digits, or 17 digits and a check character (ISO 7064 mod 11-2, 'X' for 10).
     */
    public static boolean isIdNumber(String id) {
        // A 15-digit number passes on its format alone, with no check character.
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Position i has weight 2^(17-i) mod 11: position 0 gets 131072 mod 11 = 7, and
            // position 16 gets 2.
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // sum % 11 indexes the table of expected check characters; a remainder of 2 expects 'X',
        // and the match ignores case.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}

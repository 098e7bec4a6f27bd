/*
 * Changes only how text is displayed: lowercase a-z is shown as A-Z, while the stored text stays
 * as typed.
 */
package cn.ks.sdk.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a-z as A-Z; the text itself stays as typed.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    /**
     * Each character in LOWER is shown as the character at the same index in UPPER, so the two
     * arrays must stay aligned. Digits and other characters show unchanged.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}

package com.priveza.coffeescale.utils;

import android.util.Patterns;

import java.util.Locale;

/**
 * Checks and formats for what the user types: weights, temperatures, times, e-mail addresses.
 */
public class InputUtils {

    private static final float GRAM_MAX = 2834924f;
    private static final float OUNCE_MAX = 99999f;

    public static boolean isFloat(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A brewing temperature: 0 to 100 in "C", 32 to 212 in "F". */
    public static boolean isTempValid(float value, String unit) {
        if ("F".equals(unit)) {
            return value >= 32f && value <= 212f;
        }
        return value >= 0f && value <= 100f;
    }

    public static boolean isGramValid(float value) {
        return value >= 0f && value <= GRAM_MAX;
    }

    public static boolean isOunceValid(float value) {
        return value >= 0f && value <= OUNCE_MAX;
    }

    /** Two digits, as minutes and seconds are shown. */
    public static String timeFormat(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Celsius to Fahrenheit, as the text shown. */
    public static String transferFar(double celsius) {
        return String.format(Locale.US, "%.1f", transferFarVal(celsius));
    }

    public static double transferFarVal(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    /** True when the address is a well-formed e-mail address. */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isFileExsist(String path) {
        return ApplicationUtils.isFileExsist(path);
    }
}

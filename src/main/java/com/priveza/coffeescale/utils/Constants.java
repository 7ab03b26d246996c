package com.priveza.coffeescale.utils;

/**
 * App-wide constants.
 */
public class Constants {

    /** Weight units, as the scale reports them (0 is grams). */
    public static final int GRAM = 0;
    public static final int OUNCE = 1;
}

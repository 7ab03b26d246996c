package com.priveza.coffeescale.utils;

/**
 * App-wide constants.
 */
public class Constants {

    /** Weight units, as the scale reports them (0 is grams). */
    public static final int GRAM = 0;
    public static final int OUNCE = 1;

    /**
     * Base URL of the account server, ending in "/"; the system property coffeescale.server.url
     * sets it, and it defaults to the server on this machine.
     */
    public static final String url = System.getProperty("coffeescale.server.url", "http://localhost:8390/");

    /** User id of the house account that every feed follows. */
    public static final String priveza_id = "1";

    /** Twitter app key pair, given to Twitter4A; this build has none. */
    public static final String TWITTER_KEY = "";
    public static final String TWITTER_SECRECT = "";
}

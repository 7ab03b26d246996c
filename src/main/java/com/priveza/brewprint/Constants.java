/*
 * Holds a single public string constant for shared use.
 */
package com.priveza.brewprint;

public class Constants {
    public static final String feed_priveza_user_id = "110";
}

package com.priveza.coffeescale.network;

import android.content.Context;

/**
 * Holds a context field, but init() neither stores nor uses the context passed to it.
 */
public class ParseHelper {
    public Context ctx;
    public static void init(Context ctx) {
    }

}

package com.priveza.coffeescale.network;

import android.content.Context;

import com.parse.Parse;
import com.priveza.coffeescale.R;

/**
 * Initialises Parse with the application id, client key and server URL of the parse_* string
 * resources. Parse takes one configuration per process, so a later call finds it set and returns.
 */
public class ParseHelper {
    public Context ctx;
    private static boolean initialized = false;

    public static synchronized void init(Context ctx) {
        if (initialized) {
            return;
        }
        Parse.initialize(new Parse.Configuration.Builder(ctx.getApplicationContext())
                .applicationId(ctx.getString(R.string.parse_application_id))
                .clientKey(ctx.getString(R.string.parse_client_key))
                .server(ctx.getString(R.string.parse_server_url))
                .build());
        initialized = true;
    }

}

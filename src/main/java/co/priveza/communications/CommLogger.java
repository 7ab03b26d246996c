/*
 * Thin static wrappers that pass a tag and message to Android's verbose and error logs.
 */
package co.priveza.communications;

import android.util.Log;

public class CommLogger {

    public static void logv(String tag, String str) {
        Log.v(tag, str);
    }

    public static void loge(String tag, String str) {
        Log.e(tag, str);
    }
}

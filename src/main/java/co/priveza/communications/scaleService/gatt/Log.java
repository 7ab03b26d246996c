package co.priveza.communications.scaleService.gatt;

/**
 * Log output of the scale link, through android.util.Log.
 */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}

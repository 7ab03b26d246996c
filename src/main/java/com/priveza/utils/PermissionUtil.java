/*
 * Tells whether a runtime permission has been refused in a way that stops the system dialog from
 * appearing again, so callers can send the user to settings instead of asking again.
 */
package com.priveza.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {
    /**
     * Checks if a permission is declared as "Never Ask Again" when requested.
     * This method only works *after* a permission has been requested.
     * @param activity            The Activity requesting the permission.
     * @param permissionRequested The permission that is requested.
     * @return {@code true} if permission is set with "Never Ask Again", otherwise {@code false}.
     */
    public static boolean isPermissionForeverDenied(Activity activity, String permissionRequested) {
        // The rationale flag is false when the user chose "never ask again", but also when never
        // asked and when granted; the grant check removes only the granted case, so a call before
        // any request also returns true.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionRequested)
                && ActivityCompat.checkSelfPermission(activity, permissionRequested) != PackageManager.PERMISSION_GRANTED;
    }
}

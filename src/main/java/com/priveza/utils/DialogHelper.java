package com.priveza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.priveza.coffeescale.R;

public class DialogHelper {

    /**
     * For a permission that was denied for good: says why it is needed and offers the app's
     * settings page, where it can still be granted.
     */
    public static void showRequestPermissionDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.title_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.string_cancel, null)
                .show();
    }
}

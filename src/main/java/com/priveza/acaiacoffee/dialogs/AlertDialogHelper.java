/*
 * Shows a delete confirmation dialog whose title, message and button labels come from string
 * resources. OK runs the caller's callback and then finishes the activity; Cancel only closes the
 * dialog.
 */
package com.priveza.acaiacoffee.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.priveza.coffeescale.R;

public class AlertDialogHelper {


    public static void showAlertDeleteBrewprint(final Activity context, final OnConfirmSelected onConfirmSelected){
        String title=getResString(context,R.string._CancelBrewingPrint);
        String name=getResString(context,R.string._AreYouSureDeleteThis);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(name);
        builder.setPositiveButton(getResString(context,R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onConfirm runs before finish(), so the caller's work starts while the activity
                // is still running.
                onConfirmSelected.onConfirm();
                context.finish();
            }
        });
        builder.setNegativeButton(getResString(context,R.string.string_cancel), new DialogInterface.OnClickListener() {
            // An empty listener still adds the button, and tapping it simply dismisses the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static String getResString(Activity context,int resId){
        return context.getResources().getString(resId);
    }
}

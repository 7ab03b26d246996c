/*
 * Shows a single-choice list dialog whose pick is written into a TextView and, for some settings,
 * sent to the scale. Callers construct it, call init to create the AlertDialog.Builder, then
 * setDefaultOption and finally show; skipping init leaves builder null and the later calls throw.
 * Picking an item sets its label on textview, posts a ScaleCommandEvent on the default EventBus
 * when state is AUTOOFFTIME or CAPACITY, and closes the dialog.
 */
package com.priveza.coffeescale.object;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import de.greenrobot.event.EventBus;

public class CustomAlertListDialog {
    /**
     * Values for state: only AUTOOFFTIME and CAPACITY send a command, while TEMPERATE and UNIT
     * just update the text.
     */
    public static final int TEMPERATE = 0;
    public static final int AUTOOFFTIME = 1;
    public static final int CAPACITY = 2;
    public static final int UNIT = 3;

    private Context ctx;
    private AlertDialog.Builder builder;
    private String title;
    private String[] array;
    private TextView textview;
    private int state = TEMPERATE;

    public CustomAlertListDialog(Context ctx, String[] array, String title, TextView textview, int state) {
        this.ctx = ctx;
        this.array = array;
        this.title = title;
        this.textview = textview;
        this.state = state;
    }

    public void init() {
        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
    }

    public void setDefaultOption(int position) {
        builder.setSingleChoiceItems(array, position, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                textview.setText(array[which]);

                switch (state) {
                    case AUTOOFFTIME:
                        // The command carries the picked index, not its label: choosing the third
                        // entry posts 2.
                        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_AUTOOFF.ordinal(), which));
                        break;
                    case CAPACITY:
                        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_CAPACITY.ordinal(), which));
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        builder.create().show();
    }

}

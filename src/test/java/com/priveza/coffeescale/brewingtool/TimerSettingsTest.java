/*
 * Robolectric tests of the timer step editor for the V60 method. After Timers.init, each test
 * opens the editor list, changes steps through its dialogs, and then reads the steps back as JSON,
 * straight from the "priveza_timer_db" database. A row click opens a time picker, or a rename
 * dialog when the editor is in edit mode. In edit mode a horizontal swipe, built by swipe, deletes
 * a row once the dialog is confirmed.
 */
package com.priveza.coffeescale.brewingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.Timers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingsTest {

    /** A V60 step's time is edited, then a step is swiped away in edit mode; both are stored. */
    @Test
    public void editsAndDeletesSteps() {
        // Timers.init runs before the screen is built, and the test depends on it to provide the
        // V60 steps that the list shows.
        Timers.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerSettings.class)
                .putExtra(TimerSettings.TARGET, "V60").putExtra(TimerSettings.BREWING_TOOL, "V60");
        TimerSettings activity = Robolectric.buildActivity(TimerSettings.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.timer_setting_listview);
        // Work posted during setup runs here, so the list rows exist before they are clicked.
        ShadowLooper.idleMainLooper();

        // Clicking the second row opens a TimePickerDialog for that step.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's two fields are read as minutes and seconds: 2 and 30 show as 2:30 and are
        // stored as 2 × 60 + 30 = "150".
        picker.updateTime(2, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2:30", ((TextView) list.getChildAt(1).findViewById(R.id.item_time)).getText().toString());

        // Edit mode must be on before the swipe, or the swipe does not lead to the delete dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_timer_setting_action_edit);
        ShadowLooper.idleMainLooper();
        swipe(list, list.getChildAt(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(3, list.getCount()); // two steps and the footer
        // The editor's database is opened by name, and the V60 row's timer JSON is read directly,
        // so the check covers what was stored and not only what the list shows.
        String stored = new DaoMaster(new DaoMaster.DevOpenHelper(activity, "priveza_timer_db", null).getWritableDatabase())
                .newSession().getMethodsDao().queryBuilder().where(MethodsDao.Properties.Method.eq("V60")).list().get(0).getTimer();
        // With the first row gone, Bloom is stored with position 1, so the remaining steps are
        // numbered again from 1.
        assertEquals("{\"V60\":{\"Timer\":[{\"pos\":1,\"title\":\"Bloom\",\"time\":\"150\"},{\"pos\":2,\"title\":\"2nd pour\",\"time\":\"60\"}]}}", stored);
    }

    /** The middle V60 step is swiped away, then another renamed: the steps stay numbered 1, 2. */
    @Test
    public void keepsStepsNumberedAfterADeleteAndARename() {
        Timers.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerSettings.class)
                .putExtra(TimerSettings.TARGET, "V60").putExtra(TimerSettings.BREWING_TOOL, "V60");
        TimerSettings activity = Robolectric.buildActivity(TimerSettings.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.timer_setting_listview);
        shadowOf(activity).clickMenuItem(R.id.menu_timer_setting_action_edit);
        ShadowLooper.idleMainLooper();
        // The middle of the three steps is removed, which leaves a gap at position 2 unless the
        // steps are renumbered.
        swipe(list, list.getChildAt(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // In edit mode a row click opens the rename dialog, and OK is pressed without changing the
        // name, so the save after the rename is what is checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_device_btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        String stored = new DaoMaster(new DaoMaster.DevOpenHelper(activity, "priveza_timer_db", null).getWritableDatabase())
                .newSession().getMethodsDao().queryBuilder().where(MethodsDao.Properties.Method.eq("V60")).list().get(0).getTimer();
        // Position 2 present and position 3 absent means two steps numbered 1 and 2. The stored
        // string is the failure message.
        assertTrue(stored, stored.contains("\"pos\":2") && !stored.contains("\"pos\":3"));
    }

    private static void swipe(ListView list, android.view.View row) {
        // A drag is built across the vertical centre of the row: down at x = 20, moves every 40 px
        // from 60 up to 20 px from the right edge, and up at that edge. For a list 320 px wide,
        // that gives moves at 60, 100, …, 300 (seven events) and the up event at 300.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 60; x <= list.getWidth() - 20; x += 40) {
            // Event times grow with x, and the up event comes at 1000 ms, so the gesture reads as
            // one continuous drag from a single down time.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 20, y, 0));
    }
}

/*
 * Checks that tapping a row of SelectTimers starts TimerSettings with two extras: the method's key
 * under TARGET and its shown name under BREWING_TOOL.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.TimerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectTimersTest {

    /** A method picked by its shown name opens TimerSettings with that method's key. */
    @Test
    public void pickedMethodOpensItsTimerSettings() {
        SelectTimers activity = Robolectric.buildActivity(SelectTimers.class).setup().get();
        ListView list = activity.findViewById(R.id.select_timers_listview);
        // Row 2 is Kalita Wave; its key is the shown name without the space, so the two extras
        // differ.
        shadowOf(list).performItemClick(2);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerSettings.class.getName(), started.getComponent().getClassName());
        assertEquals("KalitaWave", started.getStringExtra(TimerSettings.TARGET));
        assertEquals("Kalita Wave", started.getStringExtra(TimerSettings.BREWING_TOOL));
    }
}

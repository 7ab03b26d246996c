/*
 * Drives the brewing-tool settings screen in Robolectric against the app's
 * ScaleCommunicationService, with ScaleStandIn acting as the scale. Each test reaches the scale in
 * one of two ways: it selects the scale through the scan list, or it registers the scale's address
 * and lets MainActivity connect it. Settings changed on the screen are checked through
 * ScaleStandIn.command. Values the scale reports are read only after poll() has waited out the
 * screen's one-second query.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolSettingsActivity;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.standin.ScaleStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The scale's part of the settings screen, on the app's scale service and the stand-in scale. */
@RunWith(RobolectricTestRunner.class)
public class ScaleSettingsTest {

    private ServiceController<ScaleCommunicationService> service;
    private ActivityController<BrewingToolSettingsActivity> settings;
    private ActivityController<MainActivity> main;

    @Before
    public void startScaleService() {
        ScaleStandIn.install();
        // getNextStartedService hands over, and removes, the oldest start intent recorded so far,
        // so the service is created with the extras it was really started with.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(ScaleCommunicationService.class, started).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        // Either controller is null in a test that never built it; only the latest settings screen
        // is held, since the beep test destroys its first one itself.
        for (ActivityController<?> screen : new ActivityController<?>[]{settings, main}) {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        }
        service.destroy();
    }

    @Test
    public void selectScaleConnectsTheChosenScaleAndShowsItsNameAndBattery() {
        // Granted before any screen starts, since Android ties Bluetooth LE scan results to
        // location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup();
        settings.get().findViewById(R.id.p4_select_scale).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<SettingScanScaleListActivity> list = Robolectric.buildActivity(SettingScanScaleListActivity.class, next).setup();
        idle();
        shadowOf((ListView) list.get().findViewById(R.id.scan_scale_list)).performItemClick(0);
        list.destroy();
        // The name and battery appear only after the screen's periodic query has run at least
        // once.
        poll();
        assertEquals("Coffee Scale", text(R.id.p4_scale_name_textview));
        assertEquals("Battery level 80%", text(R.id.p4_battery_view));
    }

    @Test
    public void ouncesChosenInSettingsReachTheScaleScreen() {
        connectOnTheScaleScreen();
        ScaleStandIn.command("weight 12.5");
        settings = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup();
        idle();

        settings.get().findViewById(R.id.p4_unit_change).performClick();
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the unit dialog is ounces, as the oz assertions show; the choice must also
        // reach the scale screen that is still running.
        shadowOf(units).clickOnItem(1);
        idle();
        assertEquals("oz", text(R.id.p4_switch_unit));
        assertEquals("0.441", ((TextView) main.get().findViewById(R.id.p1_weight_text)).getText().toString());
        assertEquals("oz", ((TextView) main.get().findViewById(R.id.failed)).getText().toString());
    }

    @Test
    public void keyLockIsSentToTheScaleAndShownBack() {
        connectOnTheScaleScreen();
        settings = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup();
        poll();

        settings.get().findViewById(R.id.p4_switch_disablekey).performClick();
        poll();
        assertTrue(ScaleStandIn.command("button tare").startsWith("keys locked"));
        assertEquals("1 min 0 sec", text(R.id.p4_deactivate_button_view));
    }

    @Test
    public void beepTurnedOffThenOnAgainOnAReopenedScreenReachesTheScale() {
        connectOnTheScaleScreen();
        settings = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup();
        poll();
        settings.get().findViewById(R.id.p4_toggle_sound).performClick();
        poll();
        // Fully destroyed before reopening, so the new screen learns the beep state only from the
        // scale.
        settings.pause().stop().destroy();

        settings = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup();
        poll(); // the scale reports its beep off
        settings.get().findViewById(R.id.p4_toggle_sound).performClick();
        poll();
        assertTrue(ScaleStandIn.command("status").contains("beep on"));
    }

    /** The scale screen connects a known scale on its own. */
    private void connectOnTheScaleScreen() {
        knowTheScale();
        // The field is static, so it is set before every build rather than carried over from
        // another test; 0 selects the scale screen.
        MainActivity.mCurrentFragment = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** The settings screen asks the scale for its settings every second, on a thread of its own. */
    private void poll() {
        idle();
        try {
            // A real sleep, because the query runs on its own thread outside Robolectric's looper;
            // 1100 ms is just over one period, and the idle after it delivers what the query
            // posted back.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** As if it had been connected before. */
    private static void knowTheScale() {
        ScaleInfoDAO scales = new ScaleInfoDAO(RuntimeEnvironment.getApplication());
        scales.createScaleInfo(ScaleStandIn.ADDRESS, "Coffee Scale");
        scales.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }
}

/*
 * Drives MainActivity's scale screen and SettingScanScaleListActivity against ScaleStandIn, which
 * the tests command with text lines such as "weight 20" and query with "status". Before each test
 * ScaleStandIn is installed and ScaleCommunicationService is built from the service intent that
 * the application queued. After each test the main activity, if one was opened, is torn down
 * before the service. Tests that use the main screen set MainActivity.mCurrentFragment to 0 first
 * and keep the controller in main so that the teardown can reach it. Most steps are followed by
 * idling the main looper so that posted work runs before the assertions.
 */
package com.priveza.coffeescale.remotescale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.settings.SettingScanScaleListActivity;
import com.priveza.coffeescale.standin.ScaleStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The scale screen and the scan list, on the app's scale service and the stand-in scale. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

    /**
     * Built fresh before each test and destroyed after it.
     */
    private ServiceController<ScaleCommunicationService> service;
    /**
     * Stays null unless a test opened the main screen, which is why the teardown checks it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startScaleService() {
        ScaleStandIn.install();
        // The service is started from the intent the application queued, not from a new one, so it
        // runs with the same extras it gets in the app.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(ScaleCommunicationService.class, started).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        if (main != null) {
            // The activity is taken through pause, stop and destroy before the service it talks to
            // is destroyed.
            main.pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void connectsTheScaleChosenInTheScanList() {
        ActivityController<SettingScanScaleListActivity> list = Robolectric.buildActivity(SettingScanScaleListActivity.class).setup();
        idle();
        ListView rows = list.get().findViewById(R.id.scan_scale_list);
        // The first row's adapter item is the scale's name itself.
        assertEquals(ScaleStandIn.NAME, rows.getAdapter().getItem(0));

        shadowOf(rows).performItemClick(0);
        idle();
        assertTrue(list.get().isFinishing());
        // A status ending in ", connected" shows that the choice reached the scale, not just that
        // the list closed.
        assertTrue(ScaleStandIn.command("status").endsWith(", connected"));
        list.destroy();
    }

    @Test
    public void aNewScaleConnectedOnItsOwnIsNamedThenKnown() {
        // The field is static, so it is set before the activity is built and again in every test
        // that opens the main screen.
        MainActivity.mCurrentFragment = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The scale is not known yet, so its weight first appears in the naming view.
        ScaleStandIn.command("weight 20");
        idle();
        // The weight is shown with one decimal, so 20 appears as "20.0".
        assertEquals("20.0", text(R.id.naming_priveza_weight));

        ((EditText) main.get().findViewById(R.id.naming_priveza_editName)).setText("Kitchen scale");
        // Saving the name makes the scale known, so later readings reach the main weight view
        // p1_weight_text.
        main.get().findViewById(R.id.naming_save).performClick();
        idle();
        ScaleStandIn.command("weight 35.5");
        idle();
        assertEquals("35.5", text(R.id.p1_weight_text));
        ScaleInfoDAO scales = new ScaleInfoDAO(RuntimeEnvironment.getApplication());
        // The name is stored in ScaleInfoDAO under the scale's address.
        assertEquals("Kitchen scale", scales.getScaleInfoWithMacID(ScaleStandIn.ADDRESS).scale_name);
        scales.close();
    }

    @Test
    public void showsTheWeightOfAKnownScaleConnectedOnItsOwn() {
        showScaleScreenWithKnownScale();
        ScaleStandIn.command("weight 12.5");
        idle();
        assertEquals("12.5", text(R.id.p1_weight_text));
        // With a known, connected scale, the view R.id.failed shows the unit "g".
        assertEquals("g", text(R.id.failed));
    }

    @Test
    public void tareZeroesTheWeight() {
        showScaleScreenWithKnownScale();
        ScaleStandIn.command("weight 12.5");
        idle();
        // Tare after a 12.5 reading must bring the display to 0.0.
        main.get().findViewById(R.id.p1_button_tare).performClick();
        idle();
        assertEquals("0.0", text(R.id.p1_weight_text));
    }

    @Test
    public void timerStartsAndPausesOnTheScale() throws Exception {
        showScaleScreenWithKnownScale();
        View start = main.get().findViewById(R.id.p1_button_start);
        start.performClick();
        // poll waits longer than one 500 ms timer request, so the scale's state can be read.
        poll();
        assertTrue(ScaleStandIn.command("status").contains("running"));

        // Three seconds of looper time advance the displayed timer to 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        poll();
        assertEquals("00:03", text(R.id.p1_timer_text));

        // The second click pauses the timer, so two more seconds of looper time must leave both
        // the display and the scale at 00:03.
        start.performClick();
        poll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poll();
        assertTrue(ScaleStandIn.command("status").contains("timer 00:03 stopped"));
        assertEquals("00:03", text(R.id.p1_timer_text));
    }

    @Test
    public void lowBatteryIsShown() {
        showScaleScreenWithKnownScale();
        ScaleStandIn.command("battery 15");
        idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.p1_battery_panel).getVisibility());
        assertEquals("15%", text(R.id.p1_battery));
    }

    @Test
    public void failedAutoConnectOffersARetry() {
        // The device for the scale's address is renamed, so auto-connect finds no scale.
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ScaleStandIn.ADDRESS);
        shadowOf(scale).setName("Headphones"); // no scale in reach
        MainActivity.mCurrentFragment = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Eleven seconds of looper time let auto-connect give up and show the fragment tagged
        // "RETRY".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Fragment retry = main.get().getSupportFragmentManager().findFragmentByTag("RETRY");
        assertTrue(retry.isVisible());

        // The scale is made known and given its name back before the retry, so the retry can
        // connect.
        knowTheScale();
        shadowOf(scale).setName(ScaleStandIn.NAME);
        retry.getView().findViewById(R.id.connection_failed_retry).performClick();
        idle();
        // On a successful retry the retry fragment is hidden.
        assertTrue(retry.isHidden());
        assertTrue(ScaleStandIn.command("status").endsWith(", connected"));
    }

    /**
     * knowTheScale must run before the activity is built so that the address is already known at
     * setup.
     */
    private void showScaleScreenWithKnownScale() {
        knowTheScale();
        MainActivity.mCurrentFragment = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /** The screen asks the scale for its timer every 500 ms, on a thread of its own. */
    private void poll() throws InterruptedException {
        idle();
        // 600 ms covers one 500 ms request interval; idling before and after the sleep lets both
        // the request and its answer be handled.
        Thread.sleep(600);
        idle();
    }

    /** As if it had been connected before. */
    private static void knowTheScale() {
        ScaleInfoDAO scales = new ScaleInfoDAO(RuntimeEnvironment.getApplication());
        // The stored name here differs from the one the naming test saves, so each test sees its
        // own name.
        scales.createScaleInfo(ScaleStandIn.ADDRESS, "Coffee Scale");
        scales.close();
    }

    private static void idle() {
        // Runs only the work that is due now; unlike idleFor, it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }
}

/*
 * Runs a full pour-over brew on the ScaleStandIn scale under Robolectric: the test stores the
 * scale, runs the scale service from the start the app queued, and auto-connects. It then opens
 * the brew screen with a V60 setup and raises the weight in 20 g steps to the 240 g water target.
 * It checks the screen, the target sound and the plot, taps through the remaining steps, and reads
 * the weight file handed to the review screen. Main-looper time moves only through idle.
 */
package com.priveza.acaiacoffee.brewingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import co.priveza.communications.scaleService.ScaleCommunicationService;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType;

import com.androidplot.xy.XYPlot;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverShareActivity;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.standin.ScaleStandIn;
import com.priveza.coffeescale.timer.Timers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BrewingToolPourOverMainActivityTest {

    /**
     * A V60 brew of 15 g at 1:16 on the stand-in scale: the weight rises to the target, the steps
     * are skipped to the end, and Done writes the weight file and opens the review.
     */
    @Test
    public void brewsWhileTheWeightRisesAndOpensTheReview() throws Exception {
        Timers.init(RuntimeEnvironment.getApplication());
        ScaleStandIn.install();
        ScaleInfoDAO scales = new ScaleInfoDAO(RuntimeEnvironment.getApplication());
        scales.createScaleInfo(ScaleStandIn.ADDRESS, "Coffee Scale");
        scales.close();
        // Takes the service start the app queued and runs that service's create and start command
        // here, since Robolectric only records started services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ScaleCommunicationService> service =
                Robolectric.buildService(ScaleCommunicationService.class, started).create().startCommand(0, 1);
        // AUTO_CONNECT is sent as its ordinal; idling at zero runs the queued connect work before
        // the brew screen opens.
        EventBus.getDefault().post(new ScaleConnectionCommandEvent(ScaleConnectionCommandEventType.connection_command.AUTO_CONNECT.ordinal()));
        idle(Duration.ZERO);

        Bundle b = new Bundle(); // as the brew setup passes it
        b.putString("type", "V60");
        b.putString("bean_name", "Kenya");
        b.putString("grind", "5.0");
        b.putString("ratio", "16.0");
        b.putInt("total_time", 100);
        b.putString("beanweight", "15.0");
        // The water weight is the bean weight times the ratio: 15 × 16 = 240, the weight the loop
        // below ends on.
        b.putString("waterweight", "240.0");
        b.putInt("weight_uint", 0);
        b.putString("temp", "92.0");
        b.putString("temp_unit", "C");
        b.putString("bean_uuid", "bean-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrewingToolPourOverMainActivity.class).putExtras(b);
        BrewingToolPourOverMainActivity activity = Robolectric.buildActivity(BrewingToolPourOverMainActivity.class, intent).setup().get();

        activity.findViewById(R.id.p2_6_button_start).performClick();
        idle(Duration.ofSeconds(4)); // the ready countdown
        // Twelve steps of 20 g reach 240 g. Each step advances half a second of looper time and
        // also sleeps real time for the graph's sampling.
        for (int g = 20; g <= 240; g += 20) {
            ScaleStandIn.command("weight " + g);
            idle(Duration.ofMillis(500));
            Thread.sleep(200); // the graph samples in real time
        }
        idle(Duration.ofSeconds(1)); // the next second of the step's countdown
        assertEquals("240.0", ((TextView) activity.findViewById(R.id.mainWeight)).getText().toString());
        assertEquals("1st pour", ((TextView) activity.findViewById(R.id.brewprint_brew_state)).getText().toString());
        // Reaching the target plays the target sound on the activity's spTarget player.
        assertTrue(shadowOf(activity.spTarget).wasResourcePlayed(R.raw.target_effect));
        // the time axis plot lies over the weight plot: its background lets the weight show through
        assertEquals(0, Color.alpha(((XYPlot) activity.findViewById(R.id.privezaBrewprintPlotAxis)).getBackgroundPaint().getColor()));

        for (int i = 0; i < 4; i++) { // skip, skip, last step over, done
            activity.findViewById(R.id.p2_6_button_tare).performClick();
            idle(Duration.ZERO);
        }
        // The last tap starts the review screen, whose brew_print extra names the weight file in
        // the files directory. That file must hold the step labels and a line ending in
        // 0:240.0:0.0:.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrewingToolPourOverShareActivity.class.getName(), review.getComponent().getClassName());
        String file = new String(Files.readAllBytes(new File(activity.getFilesDir(), review.getStringExtra("brew_print")).toPath()));
        assertTrue(file.contains(":1st pour\n") && file.contains(":Bloom\n") && file.contains("0:240.0:0.0:\n"));
        // The test built this service itself, so it destroys it here.
        service.destroy();
    }

    /**
     * Advances the main looper's clock by the duration and runs every task that falls due; a zero
     * duration runs only what is due now.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}

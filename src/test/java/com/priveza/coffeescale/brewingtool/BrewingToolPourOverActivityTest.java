/*
 * Robolectric tests that drive the pour-over setup screen as a user would, checking what it shows,
 * what it refuses with a toast, and the intent Next sends to the live brew screen. Each test keeps
 * an ActivityController so that choose can pause the setup screen, run the method chooser on the
 * intent it started, feed the chooser's result back and resume. type fills a field and presses
 * Done on it, and text reads a field back as a string.
 */
package com.priveza.coffeescale.brewingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priveza.acaiacoffee.brewingpage.BrewingToolPourOverMainActivity;
import com.priveza.coffeescale.R;
import com.priveza.utility.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrewingToolPourOverActivityTest {

    /** V60 chosen in the method list, 15 g at 1:16 typed in: Next opens the live brew with them. */
    @Test
    public void setsUpAV60Brew() {
        // The controller is kept, not just the activity, because choose needs it to pause and
        // resume the screen.
        ActivityController<BrewingToolPourOverActivity> controller = Robolectric.buildActivity(BrewingToolPourOverActivity.class).setup();
        BrewingToolPourOverActivity setup = controller.get();
        choose(controller, 0);
        assertEquals("V60", text(setup, R.id.activity_pour_over_tv_method));
        // The total time is shown as minutes and seconds, so 01:40 is the 100 seconds expected in
        // the total_time extra.
        assertEquals("01:40", text(setup, R.id.p2_5_total_time));

        type(setup, R.id.p2_5_bean_weight, "15");
        type(setup, R.id.p2_5_beanwater_ratio, "16");
        // 15 g of beans at 1:16 gives 15 × 16 = 240 g of water, shown with one decimal.
        assertEquals("240.0", text(setup, R.id.p2_5_water_weight));

        setup.findViewById(R.id.nextContainer).performClick();
        // The chooser's intent was already taken by choose, so the next started intent is the one
        // Next sent.
        Intent brew = shadowOf(setup).getNextStartedActivity();
        assertEquals(BrewingToolPourOverMainActivity.class.getName(), brew.getComponent().getClassName());
        assertEquals("V60", brew.getStringExtra("type"));
        assertEquals("15.0", brew.getStringExtra("beanweight"));
        assertEquals("240.0", brew.getStringExtra("waterweight"));
        assertEquals(100, brew.getIntExtra("total_time", 0));
    }

    /** Next is refused without a dose, and for a method without steps (00:00). */
    @Test
    public void refusesABrewWithoutDoseOrSteps() {
        ActivityController<BrewingToolPourOverActivity> controller = Robolectric.buildActivity(BrewingToolPourOverActivity.class).setup();
        BrewingToolPourOverActivity setup = controller.get();
        type(setup, R.id.p2_5_bean_weight, "0");
        setup.findViewById(R.id.nextContainer).performClick();
        assertEquals(setup.getString(R.string.weight_zero), ShadowToast.getTextOfLatestToast());

        choose(controller, 13); // Custom 1, no steps yet
        assertEquals("00:00", text(setup, R.id.p2_5_total_time));
        // A real dose is typed so that the weight check passes and only the missing steps can
        // cause the refusal.
        type(setup, R.id.p2_5_bean_weight, "15");
        setup.findViewById(R.id.nextContainer).performClick();
        assertEquals(setup.getString(R.string.string_no_timer), ShadowToast.getTextOfLatestToast());
        // Null means no press started anything, because choose already consumed the chooser's
        // intent.
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    /** With ounces as the unit, a typed dose is kept as typed, not converted from grams. */
    @Test
    public void keepsAnOunceDoseAsTyped() {
        GlobalSettings.setCurrentUnit(RuntimeEnvironment.getApplication(), 1);
        BrewingToolPourOverActivity setup = Robolectric.buildActivity(BrewingToolPourOverActivity.class).setup().get();
        type(setup, R.id.p2_5_bean_weight, "0.5");
        // 0.5 comes back as 0.500, with three decimals and no conversion from grams.
        assertEquals("0.500", text(setup, R.id.p2_5_bean_weight));
    }

    /** Picks the method at that place of the list in the method chooser, as a person would. */
    private static void choose(ActivityController<BrewingToolPourOverActivity> controller, int position) {
        controller.get().findViewById(R.id.activity_pour_over_rl_method).performClick();
        Intent choose = shadowOf(controller.get()).getNextStartedActivity();
        // The setup screen is paused before the chooser starts and resumed only after the result
        // is delivered, the same order as when one screen covers another.
        controller.pause();
        BrewingToolChooseActivity chooser = Robolectric.buildActivity(BrewingToolChooseActivity.class, choose).setup().get();
        ListView methods = chooser.findViewById(R.id.brewing_tool_choose_listview);
        shadowOf(methods).performItemClick(position);
        // The result is paired with the intent that started the chooser, so the setup screen
        // treats it as the answer to that request.
        shadowOf(controller.get()).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        controller.resume();
    }

    /**
     * IME_ACTION_DONE runs the field's editor action handling, as the keyboard's Done key would,
     * before the tests read derived fields such as the water weight.
     */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The cast also covers EditText fields, since EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

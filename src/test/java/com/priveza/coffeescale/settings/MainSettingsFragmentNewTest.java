/*
 * Checks the settings rows as BrewingToolSettingsActivity shows them. Each test builds a fresh
 * activity, so the unit starts as Celsius; choosing the second item of the unit dialog must change
 * both the shown text and the stored preference. The second test reads the version text and checks
 * that the web row sends a VIEW intent.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolSettingsActivity;
import com.priveza.coffeescale.object.SettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen's own rows: temperature unit, web link, version. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsFragmentNewTest {

    @Test
    public void fahrenheitChosenIsShownAndKeptForTheBrewScreens() {
        BrewingToolSettingsActivity activity = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup().get();
        TextView unit = activity.findViewById(R.id.settings_temp);
        // On a fresh run the unit is shown as Celsius.
        assertEquals("°C", unit.getText().toString());

        activity.findViewById(R.id.setting_temp_container).performClick();
        // clickOnItem(1) picks the second choice in the dialog's list, which the next assertion
        // expects to be Fahrenheit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("°F", unit.getText().toString());
        // The preference stores only the letter "F", while the view shows the degree sign.
        assertEquals("F", new SettingPreference(activity).getTemperature());
    }

    @Test
    public void webLinkOpensTheSiteAndTheVersionIsShown() {
        BrewingToolSettingsActivity activity = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.setting_tv_version)).getText().toString());

        activity.findViewById(R.id.p4_priveza_web).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The address comes from the _URL string resource, so the test compares the data against
        // that resource rather than against fixed text.
        assertEquals(activity.getString(R.string._URL), opened.getDataString());
    }
}

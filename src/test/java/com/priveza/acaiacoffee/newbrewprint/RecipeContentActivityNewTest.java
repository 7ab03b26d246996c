/*
 * A Robolectric test for RecipeContentActivityNew showing a brew print stored on the device. It
 * writes a weight file into the app's files directory, then saves a BrewprintEntity that names
 * that file. It switches the unit to ounces and the temperature to Fahrenheit before opening the
 * activity, and checks the converted values on screen. It then edits the note and keeps pressing
 * Done until the database shows the new note, and checks that the stored temperature is unchanged.
 */
package com.priveza.acaiacoffee.newbrewprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.utility.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecipeContentActivityNewTest {

    /** A stored brew is shown in oz and °F, its graph replayed, and an edited note saved. */
    @Test
    public void showsInOunceAndFahrenheitAndSavesAnEdit() throws Exception {
        // Builds 100 colon-separated lines whose second field rises by 2.5 per line. For example,
        // i = 3 gives "0:7.5:0.0:" and the last line carries 247.5.
        StringBuilder file = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            file.append("0:").append(i * 2.5f).append(":0.0:\n");
        }
        // Mode 0 is Context.MODE_PRIVATE. The file name matches fileweightcsv, which is how the
        // activity locates the file.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("brew_2", 0)) {
            out.write(file.toString().getBytes());
        }
        BrewprintEntity brew = new BrewprintEntity();
        brew.uuid = "b-2"; brew.method = "V60"; brew.beanmame = "Kenya"; brew.fileweightcsv = "brew_2";
        brew.beanweight = 15; brew.ratio = 16; brew.waterweight = 240; brew.temp = 92; brew.grind = 5;
        brew.totaltime = 10; brew.rating = 3; brew.note = "Fine"; brew.skip = "[]";
        brew.photo = ""; brew.smallphoto = ""; brew.graphphoto = "";
        brew.sharetime = new Date(); brew.starttime = new Date(); brew.lastlocalupdated = new Date();
        brew.save();
        // Both preferences are set before the activity is built, so it formats its values with
        // them.
        GlobalSettings.setCurrentUnit(RuntimeEnvironment.getApplication(), GlobalSettings.unit_oz_int);
        new SettingPreference(RuntimeEnvironment.getApplication()).setTemperature("F");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeContentActivityNew.class)
                .putExtra(RecipeContentActivityNew.brewpint_entity_id, brew.getId());
        RecipeContentActivityNew activity = Robolectric.buildActivity(RecipeContentActivityNew.class, intent).setup().get();
        // 15 g ÷ 28.3495 g per oz ≈ 0.5291, shown as "0.529". 92 °C × 1.8 + 32 = 197.6 °F.
        assertEquals("0.529", ((TextView) activity.findViewById(R.id.brewing_tool_share_beanweight)).getText().toString());
        assertEquals("197.6", ((TextView) activity.findViewById(R.id.brewing_print_review_temp)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.recipe_content_action_edit);
        ((EditText) activity.findViewById(R.id.brewing_print_review_edit_note)).setText("Juicy");
        // Done is taken once the graph's replay is done.
        for (int i = 0; i < 300 && !"Juicy".equals(BrewprintEntity.findById(BrewprintEntity.class, brew.getId()).note); i++) {
            // Tries for at most 300 × 100 ms, about 30 s. Each pass idles the main looper, clicks
            // Done, and idles again, and the loop ends once the database reads "Juicy".
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            shadowOf(activity).clickMenuItem(R.id.recipe_content_action_done);
            ShadowLooper.idleMainLooper();
        }
        BrewprintEntity saved = BrewprintEntity.findById(BrewprintEntity.class, brew.getId());
        assertEquals("Juicy", saved.note);
        // The stored temperature stays at 92, so the °F value shown on screen is not written back.
        assertEquals(92.0, saved.temp, 0.01);
    }
}

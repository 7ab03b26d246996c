/*
 * Robolectric tests of the brew review screen. Each test writes a recorded brew file to app
 * storage, names it in the "brew_print" extra, and opens the screen with the brew's details as
 * extras. The tests check that a brewprint is stored as soon as the screen opens. Saving fills in
 * the typed note, rating, graph image and cropped photo, and cancelling removes the brewprint.
 * When the screen is recreated, the same single record is kept.
 */
package com.priveza.coffeescale.brewingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;

import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.coffeescale.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrewingToolPourOverShareActivityTest {

    /**
     * A recorded weight file is reviewed: note and rating typed, a 200x100 picture from the album
     * cropped square, then saved as a brewprint.
     */
    @Test
    public void savesTheReviewedBrew() throws Exception {
        // Builds 100 colon-separated lines whose second field runs 0.0, 2.5, … up to 99 × 2.5 =
        // 247.5, the value passed as actual_waterweight. One extra line labelled Bloom is placed
        // before the line where i is 40.
        StringBuilder file = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            if (i == 40) file.append("0:40.0:10.0:Bloom\n");
            file.append("0:").append(i * 2.5f).append(":0.0:\n");
        }
        // Mode 0 writes a private file and replaces any file with that name, so each run starts
        // from this content alone.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("brew_1", 0)) {
            out.write(file.toString().getBytes());
        }
        Bundle b = new Bundle();
        b.putString("type", "V60");
        b.putString("bean_name", "Kenya");
        b.putString("brew_print", "brew_1");
        b.putString("grind", "5.0");
        b.putString("ratio", "16.0");
        b.putInt("total_time", 10);
        b.putString("beanweight", "15.0");
        b.putString("waterweight", "240.0");
        b.putInt("weight_uint", 0);
        b.putString("temp", "92.0");
        b.putString("temp_unit", "C");
        b.putString("actual_waterweight", "247.5");
        b.putString("bean_uuid", "bean-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrewingToolPourOverShareActivity.class).putExtras(b);
        BrewingToolPourOverShareActivity activity = Robolectric.buildActivity(BrewingToolPourOverShareActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.brewprint_share_p2_5_edit_note)).setText("Sweet and clean");
        ((RatingBar) activity.findViewById(R.id.brewing_print_share_rating_bar)).setRating(4);

        // The storage permission is granted before the picture button is pressed, so the picture
        // flow runs as it would for a user who already allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.brewprint_share_pic_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_choose_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // A blank 200 by 100 PNG in the cache directory is returned as the album's pick through
        // its file URI.
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once the pick is delivered, the screen starts the crop step. The cropper is run on that
        // intent, and its own result code and data go back as the answer to it.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Save is taken once the graph's replay is done.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            shadowOf(activity).clickMenuItem(R.id.share_save);
        }

        List<BrewprintEntity> saved = BrewprintEntity.listAll(BrewprintEntity.class);
        // The next test finds a brewprint stored right after opening, so a count of one shows that
        // saving did not add a second row.
        assertEquals(1, saved.size());
        assertEquals("Sweet and clean", saved.get(0).note);
        assertEquals(4, saved.get(0).rating);
        assertEquals("V60", saved.get(0).method);
        // The graph image is written to its own file, and the record holds its path.
        assertTrue(new File(saved.get(0).graphphoto).exists());
        BitmapFactory.Options photo = new BitmapFactory.Options();
        // Bounds-only decoding reads the saved photo's size without loading its pixels. A square
        // crop of the 200 by 100 picture is limited by its 100-pixel height, which gives the 100
        // by 100 size checked here.
        photo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.get(0).photo, photo);
        assertEquals(100, photo.outWidth);
        assertEquals(100, photo.outHeight);
        assertTrue(activity.isFinishing());
    }

    /** The review of a brew is cancelled and confirmed: the brewprint saved on opening is gone. */
    @Test
    public void discardsTheBrewOnCancel() throws Exception {
        Intent intent = recordedBrew("brew_2");
        BrewingToolPourOverShareActivity activity = Robolectric.buildActivity(BrewingToolPourOverShareActivity.class, intent).setup().get();
        // The record exists before anything is saved, so cancelling has a row to delete.
        assertEquals(1, BrewprintEntity.listAll(BrewprintEntity.class).size());

        // Back asks for confirmation, and the positive button confirms the discard.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Posted work runs before the count, so a deletion done on the main looper is included.
        ShadowLooper.idleMainLooper();
        assertEquals(0, BrewprintEntity.listAll(BrewprintEntity.class).size());
        assertTrue(activity.isFinishing());
    }

    /** The screen is recreated (a rotation) while the brew is reviewed: it keeps the one brewprint. */
    @Test
    public void aRecreatedReviewKeepsOneBrewprint() throws Exception {
        Intent intent = recordedBrew("brew_3");
        ActivityController<BrewingToolPourOverShareActivity> review = Robolectric.buildActivity(BrewingToolPourOverShareActivity.class, intent).setup();
        // The uuid of the record stored on the first opening, used to show that the recreated
        // screen reuses it.
        String uuid = BrewprintEntity.listAll(BrewprintEntity.class).get(0).uuid;

        // recreate destroys the screen and builds a new instance from its saved state, as a
        // rotation does. One record with the same uuid means the new instance did not store
        // another.
        review.recreate();
        List<BrewprintEntity> saved = BrewprintEntity.listAll(BrewprintEntity.class);
        assertEquals(1, saved.size());
        assertEquals(uuid, saved.get(0).uuid);
    }

    /** A short recorded brew in the file of that name, and the intent that opens its review. */
    private static Intent recordedBrew(String file) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, 0)) {
            // Four lines whose second field ends at 120.0, the same value passed as
            // actual_waterweight.
            out.write("0:0.0:0.0:\n0:40.0:10.0:Bloom\n0:80.0:0.0:\n0:120.0:0.0:\n".getBytes());
        }
        return new Intent(RuntimeEnvironment.getApplication(), BrewingToolPourOverShareActivity.class)
                .putExtra("type", "V60").putExtra("bean_name", "Kenya").putExtra("brew_print", file)
                .putExtra("grind", "5.0").putExtra("ratio", "16.0").putExtra("beanweight", "15.0")
                .putExtra("waterweight", "240.0").putExtra("temp", "92.0").putExtra("temp_unit", "C")
                .putExtra("actual_waterweight", "120.0").putExtra("bean_uuid", "bean-1");
    }
}

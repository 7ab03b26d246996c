/*
 * Walks the bean-stash creation screen end to end under Robolectric and replays Android's
 * start-for-result round trips. open() launches the screen the host asked for, tapRow clicks a
 * list entry, and back() delivers the finished screen's result to the host. The tests build a
 * green stash with variety and flavours from the empty page and a roasted stash with a cropped
 * album photo and thumbnail. They also save after recreation and check the refusal and discard
 * prompts. Each stored stash is read back from the entity table, which onlyStash expects to hold
 * exactly one record.
 */
package com.garravio.beanstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.newbeanstash.NewBeanStashEmptyFragment;
import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
public class CreateBeanStashTest {

    /**
     * Runs queued main-looper tasks, so delivered results and posted UI updates take effect before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the host asked for with a result, as Android would. */
    private static <T extends Activity> T open(Activity host, Class<T> screen) {
        // Peeks without removing, so the request stays queued for back() to pop later. The
        // class-name check fails the test if the host launched a different screen.
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Hands a finished screen's result back to the host. */
    private static void back(Activity host, Activity screen) {
        // The screen must already have finished. The request that open() peeked is popped here,
        // and receiveResult replays the screen's result code and intent into the host's
        // onActivityResult.
        assertTrue(screen.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * Depth-first search of a view tree for any TextView whose text equals the given string
     * exactly. Rows and grids nest their labels inside layouts, so a direct lookup would miss
     * them.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void tapRow(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.select_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no recycled view. The first row whose
            // tree shows the text is clicked, and if none matches the test fails with the row's
            // text.
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void pick(Activity host, Class<? extends Activity> screen, String row) {
        Activity picker = open(host, screen);
        tapRow(picker, row);
        back(host, picker);
    }

    private static BeanStashEntity onlyStash() {
        List<BeanStashEntity> all = BeanStashEntity.listAll(BeanStashEntity.class);
        // Exactly one stash must be stored, so a screen that saved twice, or not at all, fails
        // here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void createsAGreenStashWithVarietyAndFlavoursFromTheEmptyPage() {
        // The empty-page fragment is hosted in a plain FragmentActivity. Its create button starts
        // CreateBeanStash without a request code, so the intent is read with
        // getNextStartedActivity rather than the for-result variant.
        FragmentActivity profile = Robolectric.setupActivity(FragmentActivity.class);
        profile.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewBeanStashEmptyFragment()).commitNow();
        profile.findViewById(R.id.beanstashfragmentempty_create).performClick();
        CreateBeanStash create = Robolectric.buildActivity(CreateBeanStash.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        create.findViewById(R.id.layout_greenbeanstatus).performClick();
        ((EditText) create.findViewById(R.id.beanstash_edit_farm_product)).setText("Finca Deborah");
        create.findViewById(R.id.variety_text).performClick();
        pick(create, SelectVarietyActivity.class, "Geisha");
        create.findViewById(R.id.flavour_container).performClick();
        // The flavour screen takes several picks. Two rows are tapped, then the back key finishes
        // it with both choices, which are saved in tap order as "Floral,Citrus".
        SelectFlavorActivity flavours = open(create, SelectFlavorActivity.class);
        tapRow(flavours, "Floral");
        tapRow(flavours, "Citrus");
        flavours.onBackPressed();
        back(create, flavours);
        // The returned flavours must appear in the creation screen's grid before saving.
        assertTrue(shows(create.findViewById(R.id.flavour_grid).getRootView(), "Citrus"));

        // Done stores the stash and finishes. The stored status is "GreenBean" for the green-bean
        // option, and operation is "CREATE".
        shadowOf(create).clickMenuItem(R.id.create_beanstash_action_done);

        assertTrue(create.isFinishing());
        BeanStashEntity saved = onlyStash();
        assertEquals("GreenBean", saved.status);
        assertEquals("Geisha", saved.variety);
        assertEquals("Floral,Citrus", saved.flavor);
        assertEquals("Finca Deborah", saved.farmName);
        assertEquals("CREATE", saved.operation);
    }

    @Test
    public void createsARoastedStashWithACroppedPhotoAndItsThumbnail() throws Exception {
        CreateBeanStash create = Robolectric.setupActivity(CreateBeanStash.class);
        create.findViewById(R.id.layout_statusroastedbean).performClick();
        create.findViewById(R.id.roasted_bean_roasting_textview).performClick();
        // The picker row reads "Full city" and the label shows the same, but the entity stores
        // "Full-city". Displayed text and stored value differ.
        pick(create, SelectRoastingActivity.class, "Full city");
        assertEquals("Full city", ((TextView) create.findViewById(R.id.roasted_bean_roasting_textview)).getText().toString());

        // Writes a 400x300 JPEG into the cache directory, to be returned as the album choice.
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(album)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.bean_stash_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_choose_album).performClick();
        // Choosing the album option starts an ACTION_PICK request. Answering it with the file's
        // URI and idling lets the screen go on to start CropImage, which open() then finds.
        ShadowActivity.IntentForResult albumRequest = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, albumRequest.intent.getAction());
        shadowOf(create).receiveResult(albumRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        idle();
        back(create, open(create, CropImage.class));

        shadowOf(create).clickMenuItem(R.id.create_beanstash_action_done);

        BeanStashEntity saved = onlyStash();
        assertEquals("RoastBean", saved.status);
        assertEquals("Full-city", saved.roasting);
        Bitmap photo = BitmapFactory.decodeFile(saved.photo);
        assertEquals(300, photo.getWidth()); // 400x300 cropped square
        assertEquals(300, photo.getHeight());
        assertTrue(saved.smallPhoto.endsWith("_thumb.jpg"));
        Bitmap thumb = null;
        // decodeFile returns null until the thumbnail file exists, so this polls up to 100 times
        // at 50 ms, about 5 seconds. The thumbnail must be 150x150, half the 300-pixel cropped
        // side.
        for (int i = 0; i < 100 && (thumb = BitmapFactory.decodeFile(saved.smallPhoto)) == null; i++) {
            Thread.sleep(50); // ThumbnailHelper writes it on its own thread
        }
        assertNotNull(thumb);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    @Test
    public void savesAfterTheScreenIsRecreated() {
        // recreate() destroys and rebuilds the activity from its saved state. The status click and
        // the Done menu item must then work on the new instance and still store exactly one stash.
        CreateBeanStash create = Robolectric.buildActivity(CreateBeanStash.class).setup().recreate().get();
        create.findViewById(R.id.layout_statusroastedbean).performClick();
        idle();

        shadowOf(create).clickMenuItem(R.id.create_beanstash_action_done);

        assertTrue(create.isFinishing());
        assertEquals("RoastBean", onlyStash().status);
    }

    @Test
    public void doneIsRefusedUntilABeanTypeIsChosenAndBackAsksBeforeDiscarding() {
        CreateBeanStash create = Robolectric.setupActivity(CreateBeanStash.class);

        // With no bean type chosen, Done only shows a toast and leaves the screen open.
        shadowOf(create).clickMenuItem(R.id.create_beanstash_action_done);
        assertEquals("Please choose bean type", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        // Back asks before discarding. Confirming the dialog finishes the screen, and the table
        // stays empty.
        create.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard this bean stash?", shadowOf(discard).getMessage().toString());
        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(create.isFinishing());
        assertEquals(0, BeanStashEntity.listAll(BeanStashEntity.class).size());
    }
}

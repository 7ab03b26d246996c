/*
 * Checks ProfileActivity: it loads the account's profile from the account server, saves an edited
 * location and a picked photo back, and shows a wide picked photo cropped to a square. A photo is
 * picked by answering the activity's picker intent with receiveResult and a content Uri whose
 * bytes are registered on the content resolver, so the activity reads a PNG made in the test. The
 * first test registers an account and stores its id and token before building the activity; the
 * second builds the activity with no account stored.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.priveza.coffeescale.AccountServer;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void startServer() throws Exception {
        // The returned value is ignored; only the call before each test matters here.
        AccountServer.url();
    }

    @Test
    public void showsTheServersProfileAndSavesAnEditedLocationAndPhoto() throws Exception {
        JSONObject user = AccountServer.post("login/email_register", "email", AccountServer.newEmail(), "password", "pw", "name", "Eve");
        // The website is set directly on the server, so the field can only get this value by
        // loading the profile.
        AccountServer.post("login/personal_modify", "usrtoken", user.getString("usrtoken"), "website", "http://eve.example");
        AccountPreference account = new AccountPreference(RuntimeEnvironment.getApplication());
        account.setUserId(user.getString("userid"));
        account.setToken(user.getString("usrtoken"));

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText website = (EditText) activity.findViewById(R.id.activity_setting_profile_tv_website);
        // The profile arrives after setup, so the website field is awaited before the name is
        // read.
        AccountServer.await(() -> website.getText().toString().equals("http://eve.example"));
        assertEquals("Eve", ((EditText) activity.findViewById(R.id.activity_setting_profile_tv_username)).getText().toString());

        ((EditText) activity.findViewById(R.id.activity_setting_profile_tv_location)).setText("Lisbon");
        // The click on the head starts the picker request, which receiveResult answers below.
        activity.findViewById(R.id.activity_setting_profile_head).performClick();
        Uri picked = Uri.parse("content://photos/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400 by 300 picture is saved as PNG; PNG is lossless, so the quality value of 100 does
        // not change it.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // getNextStartedActivity takes the picker intent started by the click, so the result
        // answers that request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        activity.findViewById(R.id.activity_setting_profile_btn_save).performClick();
        // The screen finishes once saving is done, and the test waits for that before reading the
        // server.
        AccountServer.await(activity::isFinishing);
        JSONObject saved = AccountServer.post("login/personal_get", "usrtoken", user.getString("usrtoken"),
                "target_userid", user.getString("userid"));
        assertEquals("Lisbon", saved.getString("location"));
        assertEquals("http://" + saved.getString("icon"), account.getIcon());
        // A 400×300 picture cropped to its middle square is 300×300, so a width of 300 shows that
        // the full picked photo was stored.
        assertEquals(300, BitmapFactory.decodeFile(account.getProfile()).getWidth()); // the picked photo, not its 120 px icon

        // Asserted right after setup, without waiting, so a new screen shows the saved location at
        // once.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Lisbon", ((EditText) again.findViewById(R.id.activity_setting_profile_tv_location)).getText().toString());
    }

    /** A wide photo is cut to its middle square, not squeezed into it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWidePickedPhotoIsCroppedToItsMiddle() throws Exception {
        // Runs in NATIVE graphics mode so that bitmaps hold real pixels that getPixel can read
        // back; no account is stored, since only the shown picture is checked.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ImageView head = (ImageView) activity.findViewById(R.id.activity_setting_profile_head);
        head.performClick();
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        // A zeroed array makes the first 50 columns over all 300 rows transparent; the middle 300
        // px square of a 400 px width starts at x 50, so exactly this band is cut off.
        wide.setPixels(new int[50 * 300], 0, 50, 0, 0, 50, 300); // a clear band on the left, cut off
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://photos/2");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The pixel at x 0 and mid-height must be blue; a squeezed picture would keep the clear
        // band at its left edge.
        assertEquals(Color.BLUE, ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(0, 150));
    }
}

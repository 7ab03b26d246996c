/*
 * Fills the profile form from the values kept in AccountPreference, then, when a network is
 * available, replaces them with the server's copy from GetProfileAsync and writes that copy back
 * through keep. A photo picked through ACTION_GET_CONTENT is cropped to a square, shrunk and held
 * in newPhoto. Both the server callbacks and save read newPhoto: while it is set, the server
 * picture is neither downloaded nor shown, so a fresh pick is not overwritten. save sends the
 * trimmed fields, plus the photo as Base64 JPEG when one was picked, and only on a reply without
 * err_msg stores them locally and closes the screen.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.ProfileDownLoadAsyncTask;
import com.priveza.coffeescale.asynctask.UpdateProfileAsyncTask;
import com.priveza.coffeescale.asynctask.onProfileDownLoadCompleted;
import com.priveza.coffeescale.asynctask.onUpdateProfileCompleted;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.events.RefreshProfilePhotoEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The signed-in account's own profile: shows the kept name, location, website, about and photo,
 * refreshes them from the account server, and saves the edits (and a photo picked by tapping the
 * picture) back to it.
 */
public class ProfileActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int PICK_PHOTO = 1;

    /**
     * Local store of the account; its values fill the form before the server replies, and keep and
     * a successful save update them.
     */
    private AccountPreference account;
    private CircleImageView imvHead;
    private EditText userName, location, website, aboutMe;
    /**
     * Photo picked on this screen and not yet saved, null until a pick succeeds; whether it is set
     * decides if the server icon is fetched and if save uploads a photo.
     */
    private Bitmap newPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);
        getActionBar().setTitle(getResources().getString(R.string._FeedProfile));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        account = new AccountPreference(this);
        imvHead = (CircleImageView) findViewById(R.id.activity_setting_profile_head);
        userName = (EditText) findViewById(R.id.activity_setting_profile_tv_username);
        location = (EditText) findViewById(R.id.activity_setting_profile_tv_location);
        website = (EditText) findViewById(R.id.activity_setting_profile_tv_website);
        aboutMe = (EditText) findViewById(R.id.activity_setting_profile_tv_aboutme);
        Button btnSave = (Button) findViewById(R.id.activity_setting_profile_btn_save);

        userName.setText(account.getName());
        location.setText(account.getLocation());
        website.setText(account.getWebsite());
        aboutMe.setText(account.getAboutMe());
        // getProfile holds the path of the locally saved icon; an empty path skips decoding and
        // leaves the layout's own picture.
        if (!account.getProfile().equals("")) {
            imvHead.setImageBitmap(BitmapFactory.decodeFile(account.getProfile()));
        }

        imvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The form already shows the local values, so it can be edited offline; save checks the
        // network again on its own.
        if (ApplicationUtils.isConnectNetwork(getApplicationContext())) {
            new GetProfileAsync(new onGetProfileCompleted() {
                @Override
                public void onTaskCompleted(ProfileObject profile) {
                    // A null profile or an empty userid counts as a failed fetch, and the form
                    // keeps the local values.
                    if (profile == null || profile.userid.equals("")) {
                        ApplicationUtils.toaster(getApplicationContext(), R.string._GetProfileError);
                        return;
                    }
                    userName.setText(profile.name);
                    location.setText(profile.location);
                    website.setText(profile.website);
                    aboutMe.setText(profile.adventurer);
                    // The server's values become the kept ones, so a later open shows them even
                    // without a network.
                    keep(profile.name, profile.location, profile.website, profile.adventurer);
                    // Skipped when the user has already picked a photo, and when icon is exactly
                    // ProfileObject.protocol_http.
                    if (newPhoto == null && !profile.icon.equals(ProfileObject.protocol_http)) {
                        new ProfileDownLoadAsyncTask(new onProfileDownLoadCompleted() {
                            @Override
                            public void onTaskCompleted(Bitmap result) {
                                // Checked again because the download finishes later; a photo
                                // picked in the meantime must not be replaced by the server one.
                                if (result != null && newPhoto == null) {
                                    imvHead.setImageBitmap(result);
                                }
                            }
                        }).execute(profile.icon);
                    }
                }
            }).execute(account.getUserId(), account.getToken());
        } else {
            ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with a content URI is handled; a cancelled pick leaves newPhoto
        // as it was.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap picked = BitmapFactory.decodeStream(in);
                in.close();
                if (picked != null) {
                    // Centre crop on the shorter side, then a scale to at most 320 pixels: an
                    // 800x600 picture gives crop 600 taken from x=100, y=0, then side min(320,
                    // 600) = 320; a picture under 320 keeps its own size.
                    int crop = Math.min(picked.getWidth(), picked.getHeight());
                    Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - crop) / 2,
                            (picked.getHeight() - crop) / 2, crop, crop);
                    int side = Math.min(320, crop);
                    newPhoto = Bitmap.createScaledBitmap(square, side, side, true);
                    imvHead.setImageBitmap(newPhoto);
                } else {
                    // decodeStream returns null for data it cannot read as an image.
                    ApplicationUtils.toaster(getApplicationContext(), R.string.msg_picture_unreadable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationUtils.toaster(getApplicationContext(), R.string.msg_picture_unreadable);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the form at the moment of the tap; the callback keeps these final copies, so edits
     * typed while the request runs are not stored.
     */
    private void save() {
        if (!ApplicationUtils.isConnectNetwork(getApplicationContext())) {
            ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
            return;
        }
        final String name = userName.getText().toString().trim();
        final String loc = location.getText().toString().trim();
        final String site = website.getText().toString().trim();
        final String about = aboutMe.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usrtoken", account.getToken());
        params.put("name", name);
        params.put("location", loc);
        params.put("website", site);
        params.put("adventurer", about);
        // Snapshot so the callback stores exactly the photo that was sent, even if newPhoto
        // changes before the reply.
        final Bitmap photo = newPhoto;
        if (photo != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // JPEG at quality 90, Base64 with NO_WRAP so the encoded value has no line breaks.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            params.put("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        new UpdateProfileAsyncTask(new onUpdateProfileCompleted() {
            @Override
            public void onTaskCompleted(HashMap<String, String> result) {
                // A null result means no reply and shows a generic failure; an err_msg is the
                // server's text and is shown as it is.
                if (result == null || result.get("err_msg") != null) {
                    ApplicationUtils.toaster(getApplicationContext(),
                            result == null ? getResources().getString(R.string.lodaing_data_failed) : result.get("err_msg"));
                    return;
                }
                keep(name, loc, site, about);
                // The server's icon and photo values are stored, the bitmap is written as the
                // local icon file, and its path is kept as profile so onCreate can decode it next
                // time; the event tells other screens to reload the picture.
                if (photo != null) {
                    account.setIcon(result.get("icon"));
                    account.setPhoto(result.get("photo"));
                    PictureHelper.saveProfileIcon(ProfileActivity.this, photo, account.getUserId());
                    account.setProfile(PictureHelper.createImageFile(ProfileActivity.this,
                            PictureHelper.getProfileIconName(account.getUserId()), ".jpg").getPath());
                    EventBus.getDefault().post(new RefreshProfilePhotoEvent());
                }
                ApplicationUtils.toaster(getApplicationContext(), R.string.saved_changes_successfully);
                setResult(RESULT_OK);
                finish();
            }
        }, params).execute();
    }

    /**
     * Writes the four text fields to AccountPreference, both for the server's copy and after a
     * successful save.
     */
    private void keep(String name, String loc, String site, String about) {
        account.setName(name);
        account.setLocation(loc);
        account.setWebsite(site);
        account.setAboutMe(about);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; true is returned for every item, marking it handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

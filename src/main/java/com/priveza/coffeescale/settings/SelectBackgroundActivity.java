/*
 * The scale screen's background picture: "Choose a picture" takes one from the gallery and stores
 * it as the user's background (PictureHelper.saveBackgroundImage, which ScaleMainFragment reads);
 * "Default background" deletes it.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.io.InputStream;

public class SelectBackgroundActivity extends Activity {
    private static final int PICK_PHOTO = 1;

    /**
     * Opens this screen with no extras, since it reads none.
     */
    public static void goSelectBackgroundImage(Activity activity) {
        activity.startActivity(new Intent(activity, SelectBackgroundActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background);

        ListView list = (ListView) findViewById(R.id.select_background_listview);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.background_choose), getString(R.string.background_default) }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the choose entry and any other row the default entry, matching the
                // order of the adapter's array.
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO);
                } else {
                    // Deletes the background stored under the current user id and closes at once.
                    PictureHelper.deleteBackgroundImage(SelectBackgroundActivity.this, userId());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with a content URI is handled; a cancelled pick leaves the screen
        // open.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap picked = BitmapFactory.decodeStream(in);
                in.close();
                // The picture is passed on at its full decoded size and the screen closes; an
                // unreadable picture leaves it open with a message so the user can try again.
                if (picked != null) {
                    PictureHelper.saveBackgroundImage(this, picked, userId());
                    finish();
                } else {
                    ApplicationUtils.toaster(this, R.string.msg_picture_unreadable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationUtils.toaster(this, R.string.msg_picture_unreadable);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read afresh on each call, so the background is saved and deleted under whichever account is
     * signed in at that moment.
     */
    private String userId() {
        return new AccountPreference(this).getUserId();
    }
}

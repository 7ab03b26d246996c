/*
 * Lets the user pick a gallery image or take a camera photo, crops it square and shows the result.
 * A chooser dialog opens as soon as the activity is created. Either choice creates a temporary
 * JPEG: the camera writes straight into it, and a picked image is copied into it. The file then
 * goes to CropImage, and after cropping the same file is loaded into imvCoffeeShot. tmpFile is
 * shared by every step, and onActivityResult tells the steps apart by their request codes.
 */
package com.garravio.profile.coffeeshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoffeeShotActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	public static final int TAKE_PHOTO = 0;
	public static final int PICK_PHOTO = 1;
	public static final int CROP_PHOTO = 2;
	/**
	 * Scratch image shared by capture or copy, crop and display; replaced each time a source is
	 * chosen.
	 */
	private File tmpFile;
	public ImageView imvCoffeeShot;
	
	/**
	 * Set true only when a crop returns an image path, and false when a crop returns without one.
	 */
	public boolean if_take_picture = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coffeeshot);
		imvCoffeeShot = (ImageView) findViewById(R.id.activity_coffeeshot_up_image);
		
		// The chooser opens on every creation of the activity, before the action bar is set up.
		showPhotoResourceDialog();
		setupActionBar();
	}
	private void setupActionBar(){
		getActionBar().setIcon(R.drawable.iconempty);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.string_coffee_shot));
	}
	
	public void showPhotoResourceDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.choose_photo_resource));
		dialog.setContentView(R.layout.alert_photo_resource);

		ImageView albumIcon = (ImageView) dialog.findViewById(R.id.icon_choose_album);
		ImageView cameraIcon = (ImageView) dialog.findViewById(R.id.icon_choose_camera);

		final RelativeLayout rl_album = (RelativeLayout) dialog.findViewById(R.id.rl_choose_album);
		final RelativeLayout rl_camera = (RelativeLayout) dialog.findViewById(R.id.rl_choose_camera);

		// Gives the row a pressed look: DOWN greys it and MOVE clears it. Returning false lets the
		// click listener still receive the tap.
		albumIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					rl_album.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
					break;
				case MotionEvent.ACTION_MOVE:
					rl_album.setBackground(null);
					break;

				}

				return false;
			}
		});

		albumIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The temp file must exist before the picker starts, because onActivityResult
				// copies the chosen image into it.
				createTmpFile();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
				dialog.dismiss();
			}
		});

		cameraIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
					break;
				case MotionEvent.ACTION_MOVE:
					rl_camera.setBackground(null);
					break;
				}
				return false;
			}
		});

		cameraIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera row is greyed before the dialog is dismissed, so the highlight only
				// lasts until then.
				rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
				takePhoto();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void createTmpFile() {
		tmpFile = PictureHelper.createImageFile(CoffeeShotActivity.this, ApplicationUtils.getTimeStamp(), ".jpg");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any result other than RESULT_OK, such as a cancel, is ignored for all three request
			// codes.
			if (resultCode == RESULT_OK)
				switch (requestCode) {
				case TAKE_PHOTO:
					// The camera has already written the photo into tmpFile through EXTRA_OUTPUT,
					// so cropping can start at once.
					cropImage();
					break;
				case PICK_PHOTO:
					try {
						// The picked content URI is copied into tmpFile so the crop screen gets a
						// plain file path. Try-with-resources closes both streams before cropImage
						// runs. Any failure shows the unreadable-picture toast and skips the crop.
						try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
								FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
							copyStream(inputStream, fileOutputStream);
						}
						cropImage();
					} catch (Exception e) {
						e.printStackTrace();
						ApplicationUtils.toaster(this, R.string.msg_picture_unreadable);
					}
					break;
				case CROP_PHOTO:
					// The crop screen returns its path under the same "image-path" key; without
					// one, nothing is displayed.
					String path = data.getStringExtra("image-path");
					if (path == null) {
						if_take_picture = false;
						return;
					}
					if_take_picture = true;
					// Loads tmpFile itself rather than the returned path. RGB_565 uses 2 bytes per
					// pixel instead of 4 for ARGB_8888.
					Picasso.with(CoffeeShotActivity.this).load(tmpFile).config(Bitmap.Config.RGB_565).into(imvCoffeeShot);
					break;
				}
			}
	
	private void cropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", tmpFile.getPath());
		// Crop screen extras: scaling off and a 1:1 aspect ratio, so the result is square.
		intent.putExtra("scale", false);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, CROP_PHOTO);
	}
	/**
	 * Does nothing if no app handles ACTION_IMAGE_CAPTURE or the temp file was not created.
	 */
	private void takePhoto() {
		createTmpFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (intent.resolveActivity(getPackageManager()) != null) {
			// Continue only if the File was successfully created
			if (tmpFile != null) {
				// The authority is the package name plus ".fileprovider" and must match a provider
				// declared for this package.
				Uri mPhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tmpFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		}
	}
	/**
	 * Copies in 1024-byte chunks until read returns -1; a 2500-byte image is written as 1024,
	 * 1024, then 452 bytes. The streams are neither flushed nor closed here; the caller owns them.
	 */
	public void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
}

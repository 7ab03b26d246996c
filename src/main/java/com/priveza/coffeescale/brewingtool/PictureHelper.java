/*
 * Saves and loads JPEG images for an id under the app-specific external Pictures directory, one
 * file per id-derived name such as id + "_profile". Each save first calls checkOutputMediaFile,
 * which only makes sure a folder in shared external storage exists. It then writes through the
 * static fos and mediaStorageDir fields, which every save method shares. saveImage and saveProfile
 * scale to a capped square and also write a 120 x 120 icon, while the share, graph, background and
 * profile-icon saves write one file each. getBackgroundImage and deleteBackgroundImage read and
 * remove the file that saveBackgroundImage writes.
 */
package com.priveza.coffeescale.brewingtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.priveza.coffeescale.utils.ApplicationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureHelper {
	public final static String PHOTO_EXTENSION_JPG = ".jpg";
	
	static String TAG = "PictureHelper";
	/**
	 * Despite the name, this holds the file being written, not a directory; each save reassigns
	 * it.
	 */
	static File mediaStorageDir;
	/**
	 * Shared by every save method; each catch block closes whatever stream it holds at that
	 * moment.
	 */
	static FileOutputStream fos;
	static Bitmap bmpOut; 
	public final static String path = "/priveza/image/";

	private static File pictureFile;
	
	public static File createImageFile(Context context, String filename, String formatString) {
	    // getExternalFilesDir can return null when storage is unavailable; the File constructor
	    // then uses the bare name alone.
	    File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	    File image = new File(dir, filename+formatString);

	    return image;
	}
	
	public static String getProfileName(String id){
		return id + "_profile";
	}
	
	public static String getProfileIconName(String id){
		return id + "_icon";
	}
	
	public static String getBackgroundName(String id){
		return id + "_background";
	}
	
	/**
	 * No underscore, unlike the other names: id "42" gives "42share".
	 */
	public static String getShareName(String id){
		return id + "share";
	}
	
	public static String getShareGraphName(String id){
		return id + "graphshare";
	}
	
	/**
	 * Gives the same name as getProfileIconName, so saveIcon, saveImage, saveProfile and
	 * saveProfileIcon all write a single icon file per id.
	 */
	public static String getIconName(String id){
		return id + "_icon";
	}
	
	public static File getCacheMediaFile(String id){
		// Uses the shared external storage root, not the app directory that createImageFile uses;
		// returns null if the folder can't be created.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/priveza/image/cache/");
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
			if (!mediaStorageDir.mkdirs()){
				return null;
			}
		}
		
		String timeStamp = "CACHE_"+ id;
		
		String path = mediaStorageDir.getPath();
		return new File(path + File.separator + timeStamp + PictureHelper.PHOTO_EXTENSION_JPG);
	}
	
	public static File getOutputMediaFile(){
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/priveza/image/");
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
			if (!mediaStorageDir.mkdirs()){
				return null;
			}
		}
		// The name only goes down to the minute, so two calls within one minute give the same
		// path.
		String timeStamp = "MI_"+
				(new SimpleDateFormat("ddMMyyyy_HHmm")).format(new Date());
		
		String path = mediaStorageDir.getPath();
		return new File(path + File.separator + timeStamp + PictureHelper.PHOTO_EXTENSION_JPG);
	}
	
	/*******************************
	 * Store the image as a square of at most 640 x 640,
	 * together with its 120 x 120 icon
	 * @param myBitmap
	 * @param id
	 ******************************/
	public static void saveImage(Context context, Bitmap myBitmap, String id){
		// Its result isn't used here; the write below targets the path from createImageFile.
		checkOutputMediaFile();
		try {
						
			mediaStorageDir = createImageFile(context, id, PHOTO_EXTENSION_JPG);
			
			// Opening the stream creates or truncates the file before the null check, so a null
			// bitmap leaves an empty file.
			fos = new FileOutputStream(mediaStorageDir);
			if(myBitmap != null) {
				// The width alone sets both sides, capped at 640: 1000 x 800 becomes 640 x 640,
				// and 300 x 500 becomes 300 x 300.
				int size = myBitmap.getWidth();
				if(size>=640){
					size = 640;
				}
				Bitmap bmpOut = Bitmap.createScaledBitmap(myBitmap, size, size, false);
				bmpOut.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
			    fos.close();

				// Save icon file
				saveIcon(context, bmpOut, id);
							
				mediaStorageDir = createImageFile(context, getIconName(id), PHOTO_EXTENSION_JPG);
				fos = new FileOutputStream(mediaStorageDir);
				Bitmap bmpOut2 = Bitmap.createScaledBitmap(bmpOut, 120, 120, false);
				bmpOut2.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    fos.close();
			    
			}
		} catch (Exception e) {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	/**
	 * Store the share image in its original size
	 * @param myBitmap
	 * @param id
	 */
	public static void saveShareImage(Context context, Bitmap myBitmap, String id){
		checkOutputMediaFile();
		try {
			mediaStorageDir = createImageFile(context, getShareName(id), PHOTO_EXTENSION_JPG);
			
			fos = new FileOutputStream(mediaStorageDir);
			if(myBitmap != null) {
				int width = myBitmap.getWidth();
				int height = myBitmap.getHeight();
				// Same width and height as the source, so the image is stored at its original
				// size.
				Bitmap bmpOut = Bitmap.createScaledBitmap(myBitmap, width, height, false);
				
				//save img
				bmpOut.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    fos.flush();
			    fos.close();
			}
		} catch (Exception e) {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	public static void saveShareGraph(Context context, Bitmap graph, String id){
		checkOutputMediaFile();
		try  {
			mediaStorageDir = createImageFile(context, getShareGraphName(id), PHOTO_EXTENSION_JPG);
			
			fos = new FileOutputStream(mediaStorageDir);
			if(graph != null) {
				// Fixed at 1240 x 720, whatever the source's aspect ratio.
				bmpOut = Bitmap.createScaledBitmap(graph, 1240, 720, false);
				bmpOut.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    fos.flush();
			    fos.close();
			    
				bmpOut=null;
			}
		} catch (FileNotFoundException e) {
			  Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			  Log.d(TAG, "Error accessing file: " + e.getMessage());
		}  
	}
	
	/*******************************
	 * Store the icon of the image
	 * Image size: 120 x 120
	 * @param myBitmap
	 * @param id
	 ******************************/
	public static void saveIcon(Context context, Bitmap myBitmap, String id){
		checkOutputMediaFile();
		try  {

			mediaStorageDir = createImageFile(context, getIconName(id), PHOTO_EXTENSION_JPG);
			fos = new FileOutputStream(mediaStorageDir);
			if(myBitmap != null){
				// Scales whatever bitmap is passed, so the caller decides the source size.
				Bitmap bmpOut2 = Bitmap.createScaledBitmap(myBitmap, 120, 120, false);
				bmpOut2.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				fos.close();			
			}
		} catch (FileNotFoundException e) {
			  e.printStackTrace();
		} catch (IOException e) {
			  e.printStackTrace();
		}  
	}
	
	/*******************************
	 * Store the profile image as a square of at most 320 x 320,
	 * together with its 120 x 120 icon
	 * @param myBitmap
	 * @param id
	 ******************************/
	public static void saveProfile(Context context, Bitmap myBitmap, String id){
		ApplicationUtils.logcat(TAG, "saveProfile() id = "+id);
		
		checkOutputMediaFile();
		try {

			mediaStorageDir = createImageFile(context, getProfileName(id), PHOTO_EXTENSION_JPG);
			fos = new FileOutputStream(mediaStorageDir);

			if(myBitmap != null) {
				int size = myBitmap.getWidth();
				// Capped at 320: a 500 x 700 source becomes 320 x 320.
				if(size>=320){
					size = 320; 
				}
				Bitmap bmpOut = Bitmap.createScaledBitmap(myBitmap, size, size, false);
				bmpOut.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    fos.close();
			    
				mediaStorageDir = createImageFile(context, getProfileIconName(id), PHOTO_EXTENSION_JPG);
				fos = new FileOutputStream(mediaStorageDir);
				// The icon is made from the capped square, not from the original bitmap.
				Bitmap bmpOut2 = Bitmap.createScaledBitmap(bmpOut, 120, 120, false);
				bmpOut2.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    fos.close();
			    
			}
		} catch (FileNotFoundException e) {
			  Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			  Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
	}
	
	/*******************************
	 * Store image with the id 
	 * @param myBitmap
	 * @param id
	 ******************************/
	public static void saveProfileIcon(Context context, Bitmap myBitmap, String id){
		checkOutputMediaFile();
		try {
			// Unlike the other saves, the file is opened only for a non-null bitmap, and the
			// bitmap is written unscaled.
			if(myBitmap != null){
				mediaStorageDir = createImageFile(context, getProfileIconName(id), PHOTO_EXTENSION_JPG);
			    
				fos = new FileOutputStream(mediaStorageDir);
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();

			}
		} catch (FileNotFoundException e) {
			  Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			  Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
	}
	
	/**
	 * Only ensures the shared folder exists and logs when it can't; the return does not stop the
	 * calling save.
	 */
	public static void checkOutputMediaFile(){
		pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
		   Log.d(TAG, "Error creating media file, check storage permissions: ");
		   return;
		}
	}
	
	public static final void saveBackgroundImage(Context context, Bitmap myBitmap, String id){
		ApplicationUtils.logcat(TAG, "saveBackgroundImage() id = "+id);
		
		checkOutputMediaFile();
		try {
			mediaStorageDir = createImageFile(context, getBackgroundName(id), PHOTO_EXTENSION_JPG);
			fos = new FileOutputStream(mediaStorageDir);

			if(myBitmap != null) {
				myBitmap.getWidth();
				// Written at the bitmap's original size.
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    fos.close();
			    
			    
			}
		} catch (FileNotFoundException e) {
			  Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			  Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
	}
	
	public static final Bitmap getBackgroundImage(Context context, String filename){
		Bitmap background = null;
		
		File file = createImageFile(context, getBackgroundName(filename), PHOTO_EXTENSION_JPG);	
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeFile returns null when the file is missing or can't be decoded, so callers must
		// handle null.
		background = BitmapFactory.decodeFile(file.getPath(), options);
		
		return background;
	}
	
	public static final boolean deleteBackgroundImage(Context context, String filename){
		File file = createImageFile(context, getBackgroundName(filename), PHOTO_EXTENSION_JPG);		
		// The file object is never null here; the result is false when no file exists or deletion
		// fails.
		if (file != null && file.exists()) {
			return file.delete();
		}
		return false;
	}
}

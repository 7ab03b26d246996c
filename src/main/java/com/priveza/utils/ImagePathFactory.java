/*
 * Builds File paths on external storage for brew-print and bean-stash pictures, creating the
 * folders first. Each method makes the "/priveza/" base folder and then its own subfolder, returning
 * null if either cannot be created; it returns a path only and never creates or writes the file
 * itself. Brew-print names come from a caller-supplied id, bean-stash names from the current
 * minute.
 */
package com.priveza.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImagePathFactory {
    static String TAG = "picture helper";
    /**
     * These paths are appended directly to the external storage root, so each must begin with "/".
     */
    public static String default_path = "/priveza/";
    public static String path = "/priveza/beanstash/";
    public static String brewprint_image_path = "/priveza/brewprint/images";
    static Bitmap bmpOut;
    static File mediaStorageDir;
    static FileOutputStream fos;
    private static File pictureFile = null;
    /**
     * For id "42" the result is .../priveza/brewprint/images/BREWPRINT_ICON_42.jpg; the same id
     * always yields the same path.
     */
    public static File getBrewprintOutputSmallMediaFile(String _id){
        File directory = new File(Environment.getExternalStorageDirectory() + default_path);
        if (!directory.exists()) {
            // mkdirs returning false means the folder could not be made; callers must handle the
            // null that follows.
            if (!directory.mkdirs()){
                return null;
            }
        }

        directory = new File(Environment.getExternalStorageDirectory() + brewprint_image_path);
        if (!directory.exists()) {
            if (!directory.mkdirs()){
                return null;
            }
        }
        String pic_name = "BREWPRINT_ICON"  + "_" + _id +".jpg";

        File pictureFile = new File(directory.getPath() + File.separator + pic_name);

        return pictureFile;
    }
    /**
     * Same folders as the icon variant; id "42" gives BREWPRINT_42.jpg, so the full image and its
     * icon never share a name.
     */
    public static File getBrewprintOutputMediaFile(String _id){
        File directory = new File(Environment.getExternalStorageDirectory() + default_path);
        if (!directory.exists()) {
            if (!directory.mkdirs()){
                return null;
            }
        }
        directory = new File(Environment.getExternalStorageDirectory() + brewprint_image_path);
        if (!directory.exists()) {
            if (!directory.mkdirs()){
                return null;
            }
        }
        String pic_name = "BREWPRINT" + "_" + _id +".jpg";

        File pictureFile = new File(directory.getPath() + File.separator + pic_name);

        return pictureFile;
    }
    public static File getBeanStashOutputMediaFile(){
        File directory = new File(Environment.getExternalStorageDirectory() + default_path);
        if (!directory.exists()) {
            if (!directory.mkdirs()){
                return null;
            }
        }
        directory = new File(Environment.getExternalStorageDirectory() + path);
        if (!directory.exists()) {
            if (!directory.mkdirs()){
                return null;
            }
        }

        // Names are precise only to the minute ("MI_" + ddMMyyyy + "_" + HHmm), so two calls
        // within one minute return the same path.
        final SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyy_HHmm");
        String pic_name = "MI" + "_" + dateformat.format(new Date()) + ".jpg";

        File pictureFile = new File(directory.getPath() + File.separator + pic_name);
        Log.i(TAG, pictureFile.getAbsolutePath());
        return pictureFile;
    }

    public static File getBeanStashOutputIconMediaFile() {

        File directory = new File(Environment.getExternalStorageDirectory() + default_path);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }

        directory = new File(Environment.getExternalStorageDirectory() + path);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }

        final SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyy_HHmm");
        // Uses the same minute stamp but a different prefix and a "_small" suffix, so it never
        // matches the MI_ name from the same minute.
        String pic_name = "priveza_" + dateformat.format(new Date()) + "_small.jpg";

        File pictureFile = new File(directory.getPath() + File.separator + pic_name);
        Log.i(TAG, pictureFile.getAbsolutePath());
        return pictureFile;
    }
}

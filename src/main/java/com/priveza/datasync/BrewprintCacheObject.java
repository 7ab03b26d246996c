/*
 * Prepares brewprint ParseObjects for the local cache and for upload. The generate* helpers write
 * a cache flag and local file paths onto an object under the key constants below.
 * generateUploadParseObject later turns each recorded path into a ParseFile under a server field,
 * strips every local-only key, and returns the object. It returns null when the flag is missing or
 * any step throws. Downloaded objects carry local_* keys instead, set by UserDataDownloader, which
 * the upload step removes without reading them.
 */
package com.priveza.datasync;

import android.content.Context;
import android.util.Log;

import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.coffeescale.brewingtool.NewBrewprintConverter;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BrewprintCacheObject {

    public static final String tag = "BrewprintCacheObject";

    /**
     * generateUploadParseObject tests only that this key exists, not its value. An object given
     * false by generateCacheParseObjectFinish still passes that check, while one never given the
     * key is rejected with null.
     */
    public static final String cache = "cache";
    /**
     * Holds a local image path whose bytes are uploaded as the graphPhoto field.
     */
    public static final String photo_Path = "photo_path";
    /**
     * Holds the path of the recorded weight file, which the upload step reads through
     * BrewingToolFileHelper and converts into fileWeightCSV; ConvertParseObjectToRecipeInfo reads
     * the same key.
     */
    public static final String weightFile_Path = "weightPath";
    /**
     * The local_* keys are set by UserDataDownloader to the names of files it saved, and the
     * weight key holds only the object id; the upload step removes them unread.
     */
    public static final String local_graph_photo = "local_graph_photo";
    public static final String local_small_photo = "local_small_photo";
    public static final String local_photo = "local_photo";
    public static final String local_weight_csv = "local_weight_csv";
    // local show images...
    public static final String icon_Path = "icon_path";
    /**
     * The bytes at this path go to the photo field, and those at icon_Path go to smallPhoto.
     */
    public static final String Path = "path";

    public static void checkLocalParseObject(ParseObject object) {
        Log.i(tag, "phhoto file " + object.getString(BrewprintCacheObject.photo_Path));
        Log.i(tag, "weightfile " + object.getString(BrewprintCacheObject.weightFile_Path));
        Log.i(tag, "ifcache" + object.getBoolean(BrewprintCacheObject.cache));

    }

    public static ParseObject generateCacheParseObjectInit(ParseObject object) {
        object.put(BrewprintCacheObject.cache, true);
        return object;
    }

    public static ParseObject generateCacheParseObjectFinish(ParseObject object) {
        object.put(BrewprintCacheObject.cache, false);
        return object;
    }

    /**
     * Leaves the object untouched when either argument is null, so a null path never clears an
     * earlier value.
     */
    public static ParseObject generateCacheParseObjectPhoto(ParseObject object, String path) {
        if (path != null && object != null)
            object.put(BrewprintCacheObject.photo_Path, path);
        return object;

    }

    /**
     * The keys are shifted relative to the argument names: icon_path goes under photo_Path and
     * uploads as graphPhoto, small_path goes under icon_Path as smallPhoto, and local_path goes
     * under Path as photo. Null arguments are skipped, keeping any earlier value.
     */
    public static ParseObject generateCacheParseObjectPhoto(ParseObject object, String icon_path,
            String small_path, String local_path) {
        if (icon_path != null)
            object.put(BrewprintCacheObject.photo_Path, icon_path);
        if (small_path != null)
            object.put(BrewprintCacheObject.icon_Path, small_path);
        if (local_path != null)
            object.put(BrewprintCacheObject.Path, local_path);
        return object;

    }

    public static ParseObject generateCacheParseObjectWeight(ParseObject object, String path) {
        object.put(BrewprintCacheObject.weightFile_Path, path);

        return object;
    }

    public static ParseObject generateCacheParseObject(ParseObject object, String photo_path,
            String weight_path) {
        object.put(BrewprintCacheObject.photo_Path, photo_path);
        object.put(BrewprintCacheObject.weightFile_Path, weight_path);
        return object;
    }

    /**
     * Mutates and returns the object passed in. The photo files are read synchronously, so the
     * call blocks while each is loaded.
     */
    public static ParseObject generateUploadParseObject(ParseObject object, Context context) {
        try {
            if (!object.containsKey(BrewprintCacheObject.cache))
                return null;

            // The flag is removed before any file is read, so if a later step fails the object no
            // longer has it and a second call returns null at the first check.
            object.remove(BrewprintCacheObject.cache);
            // Only an empty userId is replaced, with the first element of the account pair from
            // GlobalSettings.
            if (object.getString("userId").equals("")) {
                // add owner id
                object.put("userId",
                        GlobalSettings.getAccount(context).first);
            }

            // Each path key is swapped for a ParseFile of the file's bytes and then removed; a
            // read failure throws out of getByteFromFile into the outer catch.
            if (object.containsKey(BrewprintCacheObject.photo_Path)) {
                ParseFile imageFile = new ParseFile(
                        getByteFromFile(object.getString(BrewprintCacheObject.photo_Path)));
                object.put("graphPhoto", imageFile);
                object.remove(BrewprintCacheObject.photo_Path);
            }
            if (object.containsKey(BrewprintCacheObject.local_graph_photo)) {
                object.remove(BrewprintCacheObject.local_graph_photo);
            }
            if (object.containsKey(BrewprintCacheObject.local_small_photo)) {
                object.remove(BrewprintCacheObject.local_small_photo);
            }
            if (object.containsKey(BrewprintCacheObject.local_photo)) {
                object.remove(BrewprintCacheObject.local_photo);
            }
            if (object.containsKey(BrewprintCacheObject.local_weight_csv)) {
                object.remove(BrewprintCacheObject.local_weight_csv);
            }
            if (object.containsKey(BrewprintCacheObject.icon_Path)) {
                ParseFile imageFile2 = new ParseFile(
                        getByteFromFile(object.getString(BrewprintCacheObject.icon_Path)));
                object.put("smallPhoto", imageFile2);
                object.remove(BrewprintCacheObject.icon_Path);

            }
            if (object.containsKey(BrewprintCacheObject.Path)) {
                ParseFile imageFile3 = new ParseFile(
                        getByteFromFile(object.getString(BrewprintCacheObject.Path)));
                object.put("photo", imageFile3);
                object.remove(BrewprintCacheObject.Path);

            }
            // A failure in the weight conversion is caught here and returns null, like a failure
            // in an outer step.
            if (object.containsKey(BrewprintCacheObject.weightFile_Path)) {

                try {
                    Log.i("Brewprint file path", BrewprintCacheObject.weightFile_Path);
                    BrewingToolFileHelper helper = new BrewingToolFileHelper(context);
                    helper.init_file_read(object.getString(BrewprintCacheObject.weightFile_Path));

                    // The weight data is read as a string, converted by convertToWeightXml, and
                    // uploaded as bytes in the platform default charset.
                    String finalstring = NewBrewprintConverter.convertToWeightXml(helper.readDataAsString());
                    ParseFile parseFile = new ParseFile(finalstring.getBytes());
                    object.put("fileWeightCSV", parseFile);
                    object.remove(BrewprintCacheObject.weightFile_Path);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a whole file into a buffer sized from file.length(). A missing, unreadable or short
     * file throws an unchecked exception.
     */
    private static byte[] getByteFromFile(String path) {
        File file = new File(path);

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            new DataInputStream(buf).readFully(bytes);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return bytes;
    }
}

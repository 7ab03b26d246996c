/*
 * Downloads a ParseFile holding weight data and writes it into a cache folder on external storage,
 * creating the folder if needed, then reports the result through
 * OnSavingParsePhotoCompletedInterface. Unlike SaveParsePhotoAsync, saveInBackground opens the
 * output file before the download starts, so discard closes and deletes it whenever the download
 * or the write fails. getFullWeightFilePath gives the same location without creating folders, for
 * code that reads a saved file.
 */
package com.priveza.datasync;

import android.os.Environment;
import android.util.Log;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A class to save weight file asynchronously
 */
public class SaveWeightFileAsync {
    /**
     * Weight files go under external storage at /priveza/brewprint/cache/. This matches
     * getFullWeightFilePath.
     */
    public static String path = "/priveza/brewprint/";
    private OnSavingParsePhotoCompletedInterface onSavingParsePhotoCompletedInterface;
    private ParseFile parseFileImage;
    private String weightFileName;

    public SaveWeightFileAsync(OnSavingParsePhotoCompletedInterface onSavingParsePhotoCompletedInterface, ParseFile
            parseFile, String weightFileName) {
        this.onSavingParsePhotoCompletedInterface = onSavingParsePhotoCompletedInterface;
        this.weightFileName = weightFileName;
        parseFileImage = parseFile;
    }

    /**
     * Example: a file name abc gives the external storage root followed by
     * /priveza/brewprint/cache/abc; no folder is created here.
     */
    public static String getFullWeightFilePath(String fileName) {
        return Environment.getExternalStorageDirectory() + path + "cache/" + fileName;
    }

    /**
     * Creates the folder on first use, and returns null when it cannot be created.
     */
    private String getWeightFilePath() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + path + "cache/");
        if (!mediaStorageDir.exists()) {

            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }
        return mediaStorageDir.getPath();

    }

    public void saveInBackground() {
        Log.i("FileSave", "Saving file...");
        try {

            // Opening the stream here creates or truncates the file at once, before any data is
            // fetched.
            final File outFile = new File(getWeightFilePath() + File.separator + weightFileName);
            final FileOutputStream fos = new FileOutputStream(outFile);

            parseFileImage.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(final byte[] bytes, ParseException e) {
                    if (e == null) {
                        new Thread() {
                            public void run() {
                                try {
                                    fos.write(bytes);
                                    fos.close();
                                } catch (Exception ex) {
                                    // A failed write removes the partial file before the failure
                                    // is reported.
                                    discard(fos, outFile);
                                    onSavingParsePhotoCompletedInterface.taskComplete(ex);
                                    return;
                                }
                                onSavingParsePhotoCompletedInterface.taskComplete(null);
                            }
                        }.start();

                    } else {
                        discard(fos, outFile);
                        onSavingParsePhotoCompletedInterface.taskComplete(e);
                    }
                }
            });
        } catch (FileNotFoundException e1) {
            // Only a failure to open the file is caught; any other exception from this method
            // reaches the caller.
            onSavingParsePhotoCompletedInterface.taskComplete(e1);
        }

    }

    /**
     * An error on close is ignored so that the delete still runs; the delete's result is not
     * checked.
     */
    private static void discard(FileOutputStream fos, File file) {
        try {
            fos.close();
        } catch (IOException ignored) {
        }
        file.delete();
    }

}

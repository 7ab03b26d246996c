/*
 * Downloads one ParseFile's bytes and writes them to the cache media file that PictureHelper gives
 * for the stored name, reporting the outcome through OnSavingParsePhotoCompletedInterface.
 * savePicInBackground starts the Parse download. When the download succeeds, a new thread does the
 * file write so the download callback returns at once. UserDataDownloader uses this class for bean
 * stash and brewprint images.
 */
package com.priveza.datasync;

import android.util.Log;

import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.FileOutputStream;

/**
 * A class to save parse photo asynchronously
 */
public class SaveParsePhotoAsync {
    private OnSavingParsePhotoCompletedInterface onSavingParsePhotoCompletedInterface;
    private ParseFile parseFileImage;
    /**
     * Passed as the file name to PictureHelper.getCacheMediaFile.
     */
    private String photoName;

    public SaveParsePhotoAsync(OnSavingParsePhotoCompletedInterface onSavingParsePhotoCompletedInterface, ParseFile
            parseFile, String photoName) {
        this.onSavingParsePhotoCompletedInterface = onSavingParsePhotoCompletedInterface;
        this.photoName = photoName;
        parseFileImage = parseFile;
    }

    /**
     * The output file is opened, and so truncated, only once the download has succeeded. It is
     * closed if the write fails.
     */
    public void savePicInBackground() {
        try {
            Log.i("FileSave", "Saving file...");



            parseFileImage.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(final byte[] bytes, ParseException e) {

                    if (e == null) {
                        // Write outcomes are reported from this worker thread and download
                        // failures from the download callback, so listeners cannot count on one
                        // particular thread.
                        new Thread() {
                            public void run() {
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(PictureHelper.getCacheMediaFile(photoName));
                                    fos.write(bytes);
                                    fos.close();
                                } catch (Exception ex) {
                                    // fos stays null when opening failed, so only a stream that
                                    // was actually opened is closed.
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (Exception closeEx) {
                                            closeEx.printStackTrace();
                                        }
                                    }
                                    ex.printStackTrace();
                                    onSavingParsePhotoCompletedInterface.taskComplete(ex);
                                    return;
                                }
                                onSavingParsePhotoCompletedInterface.taskComplete(null);


                            }
                        }.start();

                    } else {
                        onSavingParsePhotoCompletedInterface.taskComplete(e);
                    }
                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while starting the download, such as from a null
            // parseFile, and reports them the same way.
            onSavingParsePhotoCompletedInterface.taskComplete(e);
        }

    }

}

package com.priveza.brewprint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a byte array to a file on a new thread and reports completion through the callback.
 */
public class BrewprintFileSaver {
	OnSaveBrewprintFilesCompleted onSaveBrewprintFilesCompleted;
	
	public BrewprintFileSaver(OnSaveBrewprintFilesCompleted onSaveBrewprintFilesCompleted) {
		this.onSaveBrewprintFilesCompleted = onSaveBrewprintFilesCompleted;
	}

    public void saveInBackground(final File file, final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                try{
                    // Any exception skips both close and the callback, so a failed save never
                    // reports back.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(data);
                    bos.flush();
                    bos.close();

                    // Called from the worker thread, not the main thread, and only after a
                    // complete write.
                    onSaveBrewprintFilesCompleted.completedSavingFile();
                } catch(Exception e) {
                    // nothing
                }
            }
        }.start();
    }
}

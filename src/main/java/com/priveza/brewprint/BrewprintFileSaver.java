/*
 * Writes a byte array to a file on a new background thread, replacing any earlier contents, then
 * notifies the listener. Each call writes one file. The array is read later by the thread, so the
 * caller must not change it until the listener fires.
 */
package com.priveza.brewprint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BrewprintFileSaver {
	OnSaveBrewprintFilesCompleted onSaveBrewprintFilesCompleted;
	
	public BrewprintFileSaver(OnSaveBrewprintFilesCompleted onSaveBrewprintFilesCompleted) {
		this.onSaveBrewprintFilesCompleted = onSaveBrewprintFilesCompleted;
	}

    public void saveInBackground(final File file, final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                BufferedOutputStream bos = null;
                try{
                    // Any exception skips the callback, so a failed save never
                    // reports back.
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(data);
                    bos.flush();
                    bos.close();

                    // The listener is called on the worker thread, so any UI work it does must be
                    // posted to the main thread.
                    onSaveBrewprintFilesCompleted.completedSavingFile();
                } catch(Exception e) {
                    // nothing
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }.start();
    }
}

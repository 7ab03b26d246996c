/*
 * Called when a background file save has finished writing its data.
 */
package com.priveza.brewprint;

public interface OnSaveBrewprintFilesCompleted {
    public void completedSavingFile();
}

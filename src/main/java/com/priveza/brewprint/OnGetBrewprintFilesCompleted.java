/*
 * Receives the assembled BrewprintObject once every pending source has finished.
 */
package com.priveza.brewprint;

public interface OnGetBrewprintFilesCompleted {
    public void onGetBrewprintFilesCompleted(BrewprintObject brewprintObject);
}

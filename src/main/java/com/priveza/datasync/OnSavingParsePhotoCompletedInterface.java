package com.priveza.datasync;

/**
 * After save to local
 */
public interface OnSavingParsePhotoCompletedInterface {
    /**
     * The exception is null on success.
     */
    public void taskComplete(Exception e);
}

package com.priveza.datasync;

/**
 * Started download user data
 */
public class StartDownloadUserDataEvent {
    /**
     * Event object with no fields.
     */
    public StartDownloadUserDataEvent() {

    }
}

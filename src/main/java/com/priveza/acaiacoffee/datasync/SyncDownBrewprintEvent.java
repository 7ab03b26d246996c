/*
 * Data-free event; SyncService downloads remote records and processes queued photo jobs.
 */
package com.priveza.acaiacoffee.datasync;

public class SyncDownBrewprintEvent {
    public SyncDownBrewprintEvent(){
    }
}

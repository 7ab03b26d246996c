/*
 * Event naming a saved brewprint row by id, so SyncService uploads its log.
 */
package com.priveza.acaiacoffee.datasync;

public class CreateBrewprintEvent {
    public long brewprint_id;
    public CreateBrewprintEvent(long brewprint_id){
        this.brewprint_id = brewprint_id;
    }
}

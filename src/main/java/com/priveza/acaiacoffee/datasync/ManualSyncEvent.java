/*
 * Data-free event; SyncService uploads pending brewprint and then beanstash logs.
 */
package com.priveza.acaiacoffee.datasync;

public class ManualSyncEvent {
    public ManualSyncEvent(){
    }
}

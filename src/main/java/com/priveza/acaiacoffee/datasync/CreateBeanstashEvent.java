/*
 * Event naming a saved beanstash row by id, so SyncService uploads its log.
 */
package com.priveza.acaiacoffee.datasync;

public class CreateBeanstashEvent {
    public long beanstashid;
    public CreateBeanstashEvent(long beanstashid){
        this.beanstashid = beanstashid;
    }
}

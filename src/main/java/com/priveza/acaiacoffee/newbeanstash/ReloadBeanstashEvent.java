package com.priveza.acaiacoffee.newbeanstash;

/**
 * Posted to make the bean stash list reload from the database.
 */
public class ReloadBeanstashEvent {
    public ReloadBeanstashEvent () {}
}

/*
 * Payload-free EventBus event that NewViewBeanStashActivity posts when back is pressed.
 */
package com.priveza.acaiacoffee.newbeanstash;

public class BackToBeanstashListEvent {
    public BackToBeanstashListEvent() { }
}

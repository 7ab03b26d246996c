/*
 * Empty event; the login screen posts it on EventBus after a successful login, just before it
 * finishes.
 */
package com.priveza.coffeescale.events;

public class ChangeLayoutEvent {
    public ChangeLayoutEvent() {

    }
}

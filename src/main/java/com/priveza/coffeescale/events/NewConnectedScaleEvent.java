/*
 * Carries one macid string given to the constructor in a public field.
 */
package com.priveza.coffeescale.events;

public class NewConnectedScaleEvent {

    public String macid;

    public NewConnectedScaleEvent(String macid) {
        this.macid = macid;
    }
}

/*
 * Holds a device identifier string and a connection flag; the constructor sets only the
 * identifier.
 */
package com.priveza.coffeescale.events;

public class ConnectedEvent {

    public String mac_id;
    /**
     * Not set by the constructor, so it stays false until assigned.
     */
    public boolean if_connected;

    public ConnectedEvent(String mac_id) {
        this.mac_id = mac_id;
    }
}

/*
 * Describes one scale seen over Bluetooth: the device itself, its MAC id, its name and two flags.
 * The only constructor sets all five fields, so the false defaults on if_exist and ifAuto are
 * always overwritten.
 */
package com.priveza.coffeescale.events;

import android.bluetooth.BluetoothDevice;

public class FoundNewScaleEvent {
    public String macId;
    public boolean if_exist = false;
    public boolean ifAuto = false;
    public String scaleName;

    public BluetoothDevice device;

    public FoundNewScaleEvent(BluetoothDevice device, String macId, boolean if_exist, boolean ifAuto, String scaleName) {
        this.macId = macId;
        this.if_exist = if_exist;
        this.scaleName = scaleName;
        this.device = device;
        this.ifAuto = ifAuto;
    }
}

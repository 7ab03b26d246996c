/*
 * Wraps one Android BluetoothDevice, passed to the constructor and exposed as a public field.
 */
package com.priveza.coffeescale.events;

import android.bluetooth.BluetoothDevice;

public class FoundCurrentConnectedScale {

    public BluetoothDevice device;

    public FoundCurrentConnectedScale(BluetoothDevice device) {
        this.device = device;
    }
}

/*
 * Checks whether Bluetooth is switched on by going from the BluetoothManager service to its
 * adapter.
 */
package com.priveza.coffeescale.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothHelper {

    /** False also when the device has no Bluetooth. */
    public static boolean isEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing manager or adapter counts as off.
        return adapter != null && adapter.isEnabled();
    }
}

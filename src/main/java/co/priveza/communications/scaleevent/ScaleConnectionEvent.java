/*
 * Describes a scale connection change: whether the scale is connected, and optionally its address,
 * protocol version, Bluetooth device and the source that raised it. The three constructors fill
 * more fields in turn, and any field a constructor skips keeps its default.
 */
package co.priveza.communications.scaleevent;

import android.bluetooth.BluetoothDevice;

public class ScaleConnectionEvent {
    /**
     * Stays -1, and addr stays empty, unless the five-argument constructor is used, so -1 marks an
     * event built without version info.
     */
    private int protocol_ver = -1;
    private Boolean connected = false;
    private String addr = "";
    /**
     * Null unless the five-argument constructor supplied a device.
     */
    private BluetoothDevice bluetoothDevice;

    public String src = ""; // for where it is from

    public ScaleConnectionEvent(Boolean connected) {
        this.connected = connected;
    }

    public ScaleConnectionEvent(String src, Boolean connected){       // broadcasting event for all which needs the `connected` info
        this.connected = connected;
        this.src = src;
    }

    public ScaleConnectionEvent(String src, Boolean connected, String addr, int protocol_ver, BluetoothDevice bluetoothDevice) {
        this.connected = connected;
        this.addr = addr;
        this.protocol_ver = protocol_ver;
        this.bluetoothDevice = bluetoothDevice;
        this.src = src;
    }

    public int getProtocolVersion() {
        return this.protocol_ver;
    }
    /**
     * Returns the boxed flag, so passing null to a constructor makes this null and unboxing it
     * would throw.
     */
    public Boolean isConnected() {
        return this.connected;
    }
    public String getAddr() {
        return this.addr;
    }
    public BluetoothDevice getBluetoothDevice() {
        return this.bluetoothDevice;
    }
}

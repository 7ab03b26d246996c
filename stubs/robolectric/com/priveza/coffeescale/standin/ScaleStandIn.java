/*
 * Stand-in for the coffee scale, a Bluetooth LE device, for runs under Robolectric (the tests and
 * the start command's driver). It is not the scale's firmware: it plays a scale on Robolectric's
 * Bluetooth shadows, so that the app's ScaleCommunicationService scans and finds it by its name,
 * connects, discovers its service, writes commands to it and gets its readings as notifications.
 * It keeps a load on its pan, a tare offset, a unit, a timer, a battery level and the settings
 * (beep, auto-off, capacity, key lock), answers the app's commands and reports weight changes.
 *
 * The link's framing is the app's (en_command), written here again from the device's side:
 * A5 5A LEN TYPE DATA... SUM, LEN counting TYPE and DATA, SUM the low byte of their sum. Frame
 * types and their data are listed in PrivezaScale.
 *
 * A person's acts come through command(line), one a line: "weight G" (G grams on the pan),
 * "button tare|timer|reset|unit" (the scale's keys; "tare" alone is its tare key too),
 * "battery PERCENT", "status". Each answers with a line that tells the scale's state.
 */
package com.priveza.coffeescale.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class ScaleStandIn {

    public static final String ADDRESS = "5C:A1:E0:00:12:5A";
    public static final String NAME = "PRIVEZA-125A";

    private static final UUID SERVICE = UUID.fromString("3c03c276-ccdf-4bcc-96c3-068d868d9f3a");
    private static final UUID DATA = UUID.fromString("b1568f1a-3999-48a1-a961-b3c5a71279df");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final float GRAMS_PER_OZ = 28.349523f;

    // keys pressed on the scale, as the app's ScaleProtocol.ESCALE_KEY_EVENT
    private static final int KEY_TIMER_START = 0, KEY_TIMER_STOP = 1, KEY_TIMER_PAUSE = 2;

    private static ScaleStandIn current;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;
    private boolean notifying;

    private float load, tare;
    private int unit; // 0 g, 1 oz
    private boolean timerRunning;
    private long timerMillis, timerStartedAt;
    private int battery = 80, beep = 0 /* on */, autoOff = 1, capacity = 1 /* 2000 g */;
    private int keyLockSeconds;
    private long keyLockedAt;

    /** Switches the phone's Bluetooth on and puts a new scale, switched on, within its reach. */
    public static synchronized ScaleStandIn install() {
        current = new ScaleStandIn();
        return current;
    }

    public static synchronized String command(String line) {
        if (current == null) {
            install();
        }
        return current.act(line.trim().toLowerCase(Locale.US).split("\\s+"));
    }

    private ScaleStandIn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
    }

    private String act(String[] w) {
        String what = w[0].equals("button") && w.length > 1 ? w[1] : w[0];
        boolean key = Arrays.asList("tare", "timer", "reset", "unit").contains(what);
        if (key && keyLockLeft() > 0) {
            return "keys locked; " + status();
        }
        switch (what) {
            case "weight":
                load = Float.parseFloat(w[1]);
                sendWeight();
                break;
            case "tare":
                tare = load;
                sendWeight();
                break;
            case "timer":
                if (timerRunning) {
                    timer(1);
                    sendKey(KEY_TIMER_PAUSE);
                } else {
                    timer(0);
                    sendKey(KEY_TIMER_START);
                }
                break;
            case "reset":
                timer(2);
                sendKey(KEY_TIMER_STOP);
                break;
            case "unit":
                unit = 1 - unit;
                sendWeight();
                break;
            case "battery":
                battery = Integer.parseInt(w[1]);
                sendSettings();
                break;
            case "status":
                break;
            default:
                return "error: scale commands are weight G, tare, button tare|timer|reset|unit, battery PERCENT, status";
        }
        return status();
    }

    private String status() {
        int tenths = timerTenths();
        return String.format(Locale.US, "scale %s: %s %s, timer %02d:%02d %s, battery %d%%, beep %s, auto-off #%d,"
                        + " capacity %d g, keys locked %d s, %s", NAME, weightText(), unit == 0 ? "g" : "oz",
                tenths / 600, tenths / 10 % 60, timerRunning ? "running" : "stopped", battery, beep == 0 ? "on" : "off",
                autoOff, (capacity + 1) * 1000, keyLockLeft(), notifying ? "connected" : "not connected");
    }

    // ---- the link ----

    /** The app connects: the scale offers its service and its data characteristic, then accepts. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(data);
        this.gatt = gatt;
        app = link.getGattCallback();
        link.setGattCallback(new Link());
        main.post(() -> link.notifyConnection(ADDRESS));
    }

    /** Between the link and the app's callback: what the app writes reaches the scale here. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == 0) {
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
            sendWeight();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            received(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void received(byte[] b) {
        int i = 0;
        while (i + 5 <= b.length) {
            int len = b[i + 2] & 0xFF;
            if ((b[i] & 0xFF) != 0xA5 || (b[i + 1] & 0xFF) != 0x5A || len == 0 || i + 4 + len > b.length) {
                i++;
                continue;
            }
            int sum = 0;
            for (int k = 0; k < len; k++) {
                sum += b[i + 3 + k] & 0xFF;
            }
            if ((sum & 0xFF) == (b[i + 3 + len] & 0xFF)) {
                handle(b[i + 3] & 0xFF, Arrays.copyOfRange(b, i + 4, i + 3 + len));
            }
            i += 4 + len;
        }
    }

    private void handle(int type, byte[] d) {
        switch (type) {
            case 0x01: tare = load; sendWeight(); break;
            case 0x02: timer(d[0]); break;
            case 0x03: unit = d[0]; sendWeight(); break;
            case 0x04: beep = d[0]; break;
            case 0x05: autoOff = d[0]; break;
            case 0x06: capacity = d[0]; break;
            case 0x07:
                keyLockSeconds = (d[0] & 0xFF) | (d[1] & 0xFF) << 8;
                keyLockedAt = SystemClock.uptimeMillis();
                break;
            case 0x08: send(0x82, timerRunning ? 1 : 0, int32(timerTenths())); break;
            case 0x09: sendSettings(); break;
        }
    }

    /** 0 start, 1 pause, 2 stop (back to zero), as the app's set_timer. */
    private void timer(int action) {
        long now = SystemClock.uptimeMillis();
        if (timerRunning) {
            timerMillis += now - timerStartedAt;
        }
        timerRunning = action == 0;
        timerStartedAt = now;
        if (action == 2) {
            timerMillis = 0;
        }
    }

    private int timerTenths() {
        return (int) ((timerMillis + (timerRunning ? SystemClock.uptimeMillis() - timerStartedAt : 0)) / 100);
    }

    private int keyLockLeft() {
        return Math.max(0, keyLockSeconds - (int) ((SystemClock.uptimeMillis() - keyLockedAt) / 1000));
    }

    private float shown() {
        return unit == 0 ? load - tare : (load - tare) / GRAMS_PER_OZ;
    }

    private String weightText() {
        return String.format(Locale.US, unit == 0 ? "%.1f" : "%.3f", shown());
    }

    private void sendWeight() {
        int decimals = unit == 0 ? 1 : 3;
        send(0x81, unit, decimals, int32(Math.round(shown() * (float) Math.pow(10, decimals))));
    }

    private void sendSettings() {
        int lock = keyLockLeft();
        send(0x83, battery, unit, autoOff, beep, capacity, lock & 0xFF, lock >> 8);
    }

    private void sendKey(int key) {
        send(0x84, key);
    }

    private static int[] int32(int v) {
        return new int[]{v & 0xFF, v >> 8 & 0xFF, v >> 16 & 0xFF, v >> 24 & 0xFF};
    }

    /** A notification to the app, when it has asked for them; the numbers and int[]s are its data. */
    private void send(int type, Object... values) {
        byte[] body = new byte[32];
        int n = 0;
        body[n++] = (byte) type;
        for (Object v : values) {
            for (int x : v instanceof int[] ? (int[]) v : new int[]{(Integer) v}) {
                body[n++] = (byte) x;
            }
        }
        byte[] frame = new byte[n + 4];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x5A;
        frame[2] = (byte) n;
        int sum = 0;
        for (int k = 0; k < n; k++) {
            frame[3 + k] = body[k];
            sum += body[k] & 0xFF;
        }
        frame[n + 3] = (byte) sum;
        main.post(() -> {
            if (notifying) {
                data.setValue(frame);
                app.onCharacteristicChanged(gatt, data, frame);
            }
        });
    }
}

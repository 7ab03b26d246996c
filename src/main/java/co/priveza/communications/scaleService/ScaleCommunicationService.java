/*
 * The Bluetooth LE link is driven by EventBus events, and every Bluetooth callback is moved onto
 * the main looper. A scan reports each matching scale once through onScaleFound; in auto mode the
 * first one found is connected. Connecting goes through these steps in order: the connection state
 * changes, services are discovered, notifications are enabled by a descriptor write, then
 * onConnected builds the PrivezaScale. A non-null mGatt marks a link that is being opened or is
 * open, and it blocks new scans. Outgoing frames are sent one at a time through mWrites and
 * mWriting. onDisconnected resets all link state.
 */
package co.priveza.communications.scaleService;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import co.priveza.communications.protocol.ProtocolHelper;
import co.priveza.communications.protocol.old.pearldataparser.PearlDataHelper;
import co.priveza.communications.scale.PrivezaScale;
import co.priveza.communications.scaleService.gatt.Log;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;

import com.priveza.coffeescale.db.ScaleInfo;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.events.ConnectNewScaleEvent;
import com.priveza.coffeescale.events.ConnectionFailedEvent;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.events.FoundCurrentConnectedScale;
import com.priveza.coffeescale.events.FoundNewScaleEvent;
import com.priveza.coffeescale.events.GetCurrentConnectedScaleEvent;
import com.priveza.coffeescale.events.ManualScanEvent;
import com.priveza.coffeescale.events.NewConnectedScaleEvent;
import com.priveza.coffeescale.events.RetryAutoConnectEvent;
import com.priveza.coffeescale.events.StopAutoScanEvent;
import com.priveza.coffeescale.main.MainActivity;

import de.greenrobot.event.EventBus;

/**
 * Owns the Bluetooth LE link to the scale, started by the app. It scans for scales (by name),
 * connects the one chosen (ConnectNewScaleEvent) or the first one found (auto connect; a scale not
 * stored yet is then announced by NewConnectedScaleEvent, to be named), and hands the
 * screens' ScaleCommandEvents to the connected PrivezaScale, which sends the readings back.
 * Bluetooth callbacks are moved onto the main thread.
 */
public class ScaleCommunicationService extends Service {

    private static final String TAG = "ScaleCommunicationService";

    /**
     * If the service or the characteristic is missing after discovery, onServicesDiscovered
     * disconnects.
     */
    public static final UUID SCALE_SERVICE_UUID = UUID.fromString("3c03c276-ccdf-4bcc-96c3-068d868d9f3a");
    /** Written with commands, and notifies the scale's frames. */
    public static final UUID SCALE_DATA_UUID = UUID.fromString("b1568f1a-3999-48a1-a961-b3c5a71279df");
    /**
     * Written with ENABLE_NOTIFICATION_VALUE; the completion of that write finishes the
     * connection.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Scales advertise a name that starts so. */
    public static final String SCALE_NAME_PREFIX = "PRIVEZA";
    /**
     * In milliseconds: a scan stops after 10 s unless it is stopped earlier.
     */
    private static final long SCAN_PERIOD = 10000;

    private final EventBus bus = EventBus.getDefault();
    /**
     * Scan results, GATT callbacks and the scan timeout are posted here, so they run on the main
     * thread like the onEventMainThread handlers.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The scale's weight messages go on to the fragment that MainActivity shows. */
    private final Handler mWeightHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The current fragment's handler is read at delivery time; if it is null, the weight
            // is dropped. Message.obtain copies the message because the looper recycles the
            // original after handleMessage returns.
            Handler shown = MainActivity.mCurrentFragmentHandler;
            if (shown != null) {
                shown.sendMessage(Message.obtain(msg));
            }
        }
    };

    private BluetoothAdapter mAdapter;
    /**
     * Set from connect until onDisconnected; while it is set, no scan starts and
     * ConnectNewScaleEvent does nothing.
     */
    private BluetoothGatt mGatt;
    /**
     * Both are set only in onConnected, once notifications are on. While mScale is null, commands
     * and incoming data are ignored.
     */
    private BluetoothGattCharacteristic mData;
    private PrivezaScale mScale;

    private boolean mScanning = false;
    /**
     * The mode of the last scan started; onConnected and the timeout read it later.
     */
    private boolean mAutoScan = false;
    /** The automatic scan is connecting a scale that is not stored yet. */
    private boolean mConnectingNew = false;
    /**
     * Addresses already reported in this scan; startScan clears it, so each scan reports every
     * scale once.
     */
    private final Set<String> mFound = new HashSet<String>();

    /**
     * Frames waiting to be written; mWriting is true from a started write until its
     * onCharacteristicWrite.
     */
    private final ArrayDeque<byte[]> mWrites = new ArrayDeque<byte[]>();
    private boolean mWriting = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is reached only through EventBus.
        return null;
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        stopScan();
        if (mGatt != null) {
            mGatt.close();
        }
        super.onDestroy();
    }

    public void onEventMainThread(ScaleConnectionCommandEvent event) {
        if (event.command == ScaleConnectionCommandEventType.connection_command.AUTO_CONNECT.ordinal()) {
            startScan(true);
        }
    }

    public void onEventMainThread(RetryAutoConnectEvent event) {
        startScan(true);
    }

    public void onEventMainThread(StopAutoScanEvent event) {
        stopScan();
    }

    public void onEventMainThread(ManualScanEvent event) {
        startScan(false);
    }

    public void onEventMainThread(ConnectNewScaleEvent event) {
        stopScan();
        if (mGatt == null) {
            // An explicitly chosen scale is never announced as new, even if mAutoScan is still
            // true from an earlier auto scan.
            mConnectingNew = false;
            connect(mAdapter.getRemoteDevice(event.macId));
        }
    }

    /** Answered on the next turn of the main loop, once the asking screen has registered. */
    public void onEventMainThread(GetCurrentConnectedScaleEvent event) {
        // Posted to the next turn of the main loop. mGatt is non-null whenever mScale is, because
        // mScale is set after mGatt and both are cleared together.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mScale != null) {
                    bus.post(new FoundCurrentConnectedScale(mGatt.getDevice()));
                }
            }
        });
    }

    public void onEventMainThread(ScaleCommandEvent event) {
        if (mScale != null) {
            mScale.sendCommand(event);
        }
    }

    /** Called by the PrivezaScale with a frame for the scale; frames go out one at a time. */
    public void writeData(byte[] frame) {
        // While a write is in flight, frames wait in the queue; onDisconnected drops any that are
        // left.
        mWrites.add(frame);
        writeNext();
    }

    private void writeNext() {
        if (mWriting || mData == null || mWrites.isEmpty()) {
            return;
        }
        mData.setValue(mWrites.poll());
        // If the stack refuses the write, mWriting stays false, and the next writeData call moves
        // on to the following frame.
        mWriting = mGatt.writeCharacteristic(mData);
    }

    private void startScan(boolean auto) {
        // No scan starts while a GATT link is being opened or is open.
        if (mGatt != null) {
            return;
        }
        // With Bluetooth off, or with no scanner, an auto request reports ConnectionFailedEvent; a
        // manual one returns silently.
        BluetoothLeScanner scanner = mAdapter.isEnabled() ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            if (auto) {
                bus.post(new ConnectionFailedEvent());
            }
            return;
        }
        // Stopping first cancels any running scan and its pending timeout before the new one
        // starts.
        stopScan();
        mAutoScan = auto;
        mFound.clear();
        mScanning = true;
        mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
        scanner.startScan(mScanCallback);
    }

    private void stopScan() {
        // The timeout is removed every time, so it cannot fire after an earlier stop; the scanner
        // is stopped only if a scan is running.
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanning) {
            mScanning = false;
            BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
        }
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            // Failure is reported only for an auto scan that did not start a connection; a manual
            // scan just ends.
            if (mAutoScan && mGatt == null) {
                bus.post(new ConnectionFailedEvent());
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onScaleFound(result.getDevice());
                }
            });
        }
    };

    private void onScaleFound(BluetoothDevice device) {
        String name = device.getName();
        // Results that were queued before stopScan are dropped by the mScanning check. Unnamed
        // devices, devices without the prefix and repeated addresses, where add returns false, are
        // dropped too.
        if (!mScanning || name == null || !name.startsWith(SCALE_NAME_PREFIX) || !mFound.add(device.getAddress())) {
            return;
        }
        ScaleInfoDAO dao = new ScaleInfoDAO(this);
        // The lookup is by address; a stored scale is shown under its stored name instead of its
        // advertised one.
        ScaleInfo known = dao.getScaleInfoWithMacID(device.getAddress());
        dao.close();
        Log.v(TAG, "found " + name + " " + device.getAddress() + (known != null ? " (known)" : ""));

        bus.post(new FoundNewScaleEvent(device, device.getAddress(), known != null, mAutoScan,
                known != null ? known.scale_name : name));
        if (mAutoScan) {
            // auto connect takes the first scale found, stored or not
            stopScan();
            // True only when the scale is not stored yet; onConnected then announces it with
            // NewConnectedScaleEvent.
            mConnectingNew = known == null;
            connect(device);
        }
    }

    private void connect(BluetoothDevice device) {
        // autoConnect false asks for a direct connection attempt.
        mGatt = device.connectGatt(this, false, mGattCallback);
    }

    private void onConnected(BluetoothGatt gatt, BluetoothGattCharacteristic data) {
        mData = data;
        // The scale object is built from the characteristic's current value, with a new
        // PearlDataHelper for each connection, this service as the writer and mWeightHandler for
        // weights.
        mScale = ProtocolHelper.getPrivezaScaleFromByte(new PearlDataHelper(), data.getValue(), this, this, mWeightHandler);
        BluetoothDevice device = gatt.getDevice();
        Log.v(TAG, "connected " + device.getAddress());
        bus.post(new ScaleConnectionEvent(TAG, true, device.getAddress(), mScale.getType(), device));
        if (mAutoScan && mConnectingNew) {
            bus.post(new NewConnectedScaleEvent(device.getAddress()));
        }
    }

    private void onDisconnected(BluetoothGatt gatt) {
        // The gatt is always closed, including one left over from an earlier attempt; the stale
        // callback then changes nothing else.
        gatt.close();
        if (gatt != mGatt) {
            return;
        }
        // DisconnectedEvent follows only a link that reached onConnected; a failed attempt sends
        // only the false ScaleConnectionEvent.
        boolean wasConnected = mScale != null;
        mGatt = null;
        mData = null;
        mScale = null;
        mWrites.clear();
        mWriting = false;
        Log.v(TAG, "disconnected");
        bus.post(new ScaleConnectionEvent(TAG, false));
        if (wasConnected) {
            bus.post(new DisconnectedEvent());
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Other connection states are ignored.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onDisconnected(gatt);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = gatt.getService(SCALE_SERVICE_UUID);
                    BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(SCALE_DATA_UUID);
                    if (data == null) {
                        // Disconnecting leads to STATE_DISCONNECTED, which runs the cleanup in
                        // onDisconnected.
                        gatt.disconnect();
                        return;
                    }
                    // The local notification switch and the descriptor write are both needed for
                    // frames to arrive in onCharacteristicChanged.
                    gatt.setCharacteristicNotification(data, true);
                    BluetoothGattDescriptor config = data.getDescriptor(CLIENT_CONFIG_UUID);
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The descriptor write is the last setup step; its completion, with any
                    // status, passes the characteristic to onConnected.
                    onConnected(gatt, descriptor.getCharacteristic());
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The write has ended, so the next queued frame can go out.
                    mWriting = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is copied on the callback thread, because the characteristic's value can
            // be replaced by the next notification before the posted runnable runs.
            final byte[] received = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScale != null) {
                        mScale.onDataReceived(received);
                    }
                }
            });
        }
    };
}

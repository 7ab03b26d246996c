/*
 * Commands and replies are converted in both directions here, using the same frame format each
 * way. sendCommand maps a command_id to a frame type and passes its value bytes to write, which
 * frames them and gives the frame to the service. onDataReceived feeds every received byte through
 * the parser held in the helper and gives each completed frame to handleFrame. handleFrame decodes
 * the little-endian fields and passes them to onWeight, onBattery and postSetting, which send them
 * out. The parser state lives in the helper and carries over between calls, so a frame split
 * across several notifications is still put together.
 */
package co.priveza.communications.scale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

import co.priveza.communications.events.ScaleDataEvent;
import co.priveza.communications.protocol.old.pearldataparser.PearlDataHelper;
import co.priveza.communications.protocol.old.pearldataparser.en_code;
import co.priveza.communications.protocol.old.pearldataparser.en_command;
import co.priveza.communications.protocol.ver20.ScaleProtocol;
import co.priveza.communications.scaleService.ScaleCommunicationService;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEventType;
import co.priveza.communications.scaleevent.UpdateTimerEvent;
import co.priveza.communications.scaleevent.UpdateTimerValueEvent;

import com.priveza.coffeescale.events.UpdateBattery;
import com.priveza.coffeescale.events.UpdateWeight;

import de.greenrobot.event.EventBus;

/**
 * The connected scale: turns the screens' commands into frames (en_command) written by the
 * service, and the frames the scale sends into the readings the screens take: weight messages to
 * the handler, the data broadcast and EventBus events.
 *
 * Frame types, app to scale: TARE, TIMER [set_timer], UNIT [set_unit], BEEP [set_sound_on_off],
 * AUTO_OFF [index], CAPACITY [index], KEY_LOCK [seconds, 2 bytes], GET_TIMER, GET_SETTINGS.
 * Scale to app: WEIGHT [unit, decimals, value as 4 bytes], TIMER [running, tenths as 4 bytes],
 * SETTINGS [battery %, unit, auto-off index, beep, capacity index, key lock seconds as 2 bytes],
 * KEY [ESCALE_KEY_EVENT]. Numbers are little-endian.
 */
public class PrivezaScale {

    /**
     * Frame types sent to the scale, placed in the TYPE byte by en_command.frame.
     */
    public static final int CMD_TARE = 0x01;
    public static final int CMD_TIMER = 0x02;
    public static final int CMD_UNIT = 0x03;
    public static final int CMD_BEEP = 0x04;
    public static final int CMD_AUTO_OFF = 0x05;
    public static final int CMD_CAPACITY = 0x06;
    public static final int CMD_KEY_LOCK = 0x07;
    public static final int CMD_GET_TIMER = 0x08;
    public static final int CMD_GET_SETTINGS = 0x09;

    /**
     * Frame types that come from the scale; handleFrame ignores any other type.
     */
    public static final int MSG_WEIGHT = 0x81;
    public static final int MSG_TIMER = 0x82;
    public static final int MSG_SETTINGS = 0x83;
    public static final int MSG_KEY = 0x84;

    /**
     * Action and extras of the broadcast sent by onWeight and onBattery; setPackage keeps it
     * inside this app's package.
     */
    public static final String ACTION_DATA_AVAILABLE = "co.priveza.scale.service.ACTION_DATA_AVAAILABLE";
    public static final String DATA_TYPE = "co.priveza.scale.service.DATA_TYPE";
    public static final String EXTRA_DATA = "co.priveza.scale.service.EXTRA_DATA";
    public static final String UNIT = "co.priveza.scale.service.UNIT";

    /**
     * The protocol version given by getType; the service sends it out in ScaleConnectionEvent.
     */
    private final int type;
    private final Context context;
    private final ScaleCommunicationService service;
    private final Handler handler;
    /**
     * Holds the parser and the last decoded frame across onDataReceived calls, and takes the
     * latest weight in previousWeight.
     */
    private final PearlDataHelper helper;
    /**
     * Copied into every weight message and every setting event.
     */
    private final boolean isCinco;
    private final EventBus bus = EventBus.getDefault();

    PrivezaScale(int type, Context context, ScaleCommunicationService service, Handler handler,
                 PearlDataHelper helper, boolean isCinco) {
        this.type = type;
        this.context = context;
        this.service = service;
        this.handler = handler;
        this.helper = helper;
        this.isCinco = isCinco;
    }

    /** The protocol version of this scale. */
    public int getType() {
        return type;
    }

    /**
     * event.command is used as an index into command_id.values(), so an ordinal outside 0..9
     * throws. Each single value is sent as its low byte. Example: SEND_CHANGE_UNIT with 1 (OZ)
     * gives the frame A5 5A 02 03 01 04.
     */
    public void sendCommand(ScaleCommandEvent event) {
        int v = event.value;
        switch (ScaleCommandType.command_id.values()[event.command]) {
            case SEND_TARE:
                write(CMD_TARE);
                break;
            case SEND_TIMER_COMMAND:
                write(CMD_TIMER, v);
                break;
            case SEND_CHANGE_UNIT:
                write(CMD_UNIT, v);
                break;
            case SEND_SOUND_ONOFF:
                write(CMD_BEEP, v);
                break;
            case SEND_SET_AUTOOFF:
                write(CMD_AUTO_OFF, v);
                break;
            case SEND_SET_CAPACITY:
                write(CMD_CAPACITY, v);
                break;
            case SEND_SET_DISABLE_KEY:
                // The key lock time is sent as two little-endian bytes; for example, 300 seconds
                // (0x012C) goes out as 2C 01.
                write(CMD_KEY_LOCK, v & 0xFF, v >> 8);
                break;
            case GET_TIMER:
                write(CMD_GET_TIMER);
                break;
            // No frame asks only for the beep state, so the whole settings block is requested; the
            // beep state comes back in it.
            case GET_SOUND_ONOFF:
            case GET_SETTING:
                write(CMD_GET_SETTINGS);
                break;
        }
    }

    /**
     * The cast keeps only the low byte of each value, so 256 goes out as 0. With no values the
     * data is empty: TARE becomes A5 5A 01 01 01.
     */
    private void write(int type, int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        service.writeData(en_command.frame(type, data));
    }

    /** Bytes that came from the scale; each whole frame is handled as it completes. */
    public void onDataReceived(byte[] received) {
        // Every byte goes through the parser, but only a completed frame is handled. Frames with
        // bad headers, length or sum are dropped, and bytes are skipped until the next HEADER0.
        for (byte b : received) {
            if (helper._en_command.parse(b, helper._cmd_command) == en_code.E_ENCRY_RESULT.e_encry_success) {
                handleFrame(helper._cmd_command.type, helper._cmd_command.data);
            }
        }
    }

    /**
     * Each case reads fixed positions, so a frame shorter than its layout throws: weight needs 6
     * data bytes, timer 5, settings 7, key 1. Bytes are read as signed, so single-byte fields
     * above 127 arrive negative.
     */
    private void handleFrame(int frameType, byte[] d) {
        switch (frameType) {
            case MSG_WEIGHT:
                int decimals = d[1];
                // Example: d = 00 01 7B 00 00 00 gives unit 0, 1 decimal, raw value 123, so value
                // = 12.3 and the text is "12.3".
                float value = (float) (int32(d, 2) / Math.pow(10, decimals));
                onWeight(d[0], value, String.format(Locale.US, "%." + decimals + "f", value));
                break;
            case MSG_TIMER:
                // A running byte of 0 is reported as paused; the time is in tenths of a second.
                bus.post(new UpdateTimerEvent(d[0] == 0, int32(d, 1)));
                break;
            case MSG_SETTINGS:
                onBattery(d[0]);
                postSetting(ScaleSettingUpdateEventType.event_type.EVENT_UNIT, d[1]);
                postSetting(ScaleSettingUpdateEventType.event_type.EVENT_AUTO_OFF_TIME, d[2]);
                postSetting(ScaleSettingUpdateEventType.event_type.EVENT_BEEP, d[3]);
                // The capacity index becomes (index + 1) * 1000; for example, index 1 gives 2000.
                postSetting(ScaleSettingUpdateEventType.event_type.EVENT_CAPACITY, (d[4] + 1) * 1000);
                // Little-endian seconds: 2C 01 gives 300.
                postSetting(ScaleSettingUpdateEventType.event_type.EVENT_KEY_DISABLED_ELAPSED_TIME,
                        (d[5] & 0xFF) | (d[6] & 0xFF) << 8);
                break;
            case MSG_KEY:
                bus.post(new ScaleDataEvent(ScaleDataEvent.DATA_TYPE_KEY, d[0]));
                // A stop key also sends a timer value of 0, after the key event.
                if (d[0] == ScaleProtocol.ESCALE_KEY_EVENT.e_keyevent_timestop.ordinal()) {
                    bus.post(new UpdateTimerValueEvent(0));
                }
                break;
        }
    }

    /**
     * previousWeight is stored first; then the same reading goes out three ways, in this order: a
     * message to the handler, the package broadcast and UpdateWeight on EventBus.
     */
    private void onWeight(int unit, float value, String weight) {
        helper.previousWeight = value;

        Bundle data = new Bundle();
        data.putString("WEIGHT", weight);
        data.putInt(UNIT, unit);
        data.putBoolean("isCinco", isCinco);
        // The message uses what 0 and carries the text under "WEIGHT", the unit under UNIT and
        // isCinco.
        Message msg = handler.obtainMessage(0);
        msg.setData(data);
        handler.sendMessage(msg);

        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.setPackage(context.getPackageName());
        // DATA_TYPE 0 marks a weight and 1 a battery level, because both share
        // ACTION_DATA_AVAILABLE.
        intent.putExtra(DATA_TYPE, 0);
        intent.putExtra(EXTRA_DATA, weight);
        intent.putExtra(UNIT, unit);
        intent.putExtra("value", value);
        context.sendBroadcast(intent);

        bus.post(new UpdateWeight(unit, value, weight));
    }

    /**
     * The battery level goes out four ways: as a ScaleDataEvent, as UpdateBattery text (85 becomes
     * "85.0"), as a broadcast float and as an EVENT_BATTERY setting.
     */
    private void onBattery(int percent) {
        bus.post(new ScaleDataEvent(ScaleDataEvent.DATA_TYPE_BATTERY, percent));
        bus.post(new UpdateBattery(String.valueOf((float) percent)));

        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA_TYPE, 1);
        intent.putExtra(EXTRA_DATA, (float) percent);
        context.sendBroadcast(intent);

        postSetting(ScaleSettingUpdateEventType.event_type.EVENT_BATTERY, percent);
    }

    private void postSetting(ScaleSettingUpdateEventType.event_type setting, int value) {
        // The setting is sent by its ordinal, with the value and isCinco.
        bus.post(new ScaleSettingUpdateEvent(setting.ordinal(), value, isCinco));
    }

    /**
     * Little-endian: the top byte is not masked, so its sign carries. For example, 18 FC FF FF
     * gives -1000.
     */
    private static int int32(byte[] d, int at) {
        return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8 | (d[at + 2] & 0xFF) << 16 | d[at + 3] << 24;
    }
}

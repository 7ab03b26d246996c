package co.priveza.communications.scaleevent;

/**
 * What a ScaleSettingUpdateEvent reports (by ordinal), and the values of the unit and beep reports.
 */
public class ScaleSettingUpdateEventType {

    public enum event_type {
        EVENT_AUTO_OFF_TIME,
        EVENT_BATTERY,
        EVENT_BEEP,
        EVENT_CAPACITY,
        EVENT_KEY_DISABLED_ELAPSED_TIME,
        EVENT_UNIT
    }

    public enum event_unit {
        GRAM,
        OZ
    }

    public enum event_sound_on_off {
        ON,
        OFF
    }
}

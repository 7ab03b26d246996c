package co.priveza.communications.scalecommand;

/**
 * The commands that screens post to the scale (as ScaleCommandEvent, by ordinal), and the values
 * some of them carry.
 */
public class ScaleCommandType {

    public enum command_id {
        SEND_TARE,
        SEND_TIMER_COMMAND,
        SEND_CHANGE_UNIT,
        SEND_SOUND_ONOFF,
        GET_SOUND_ONOFF,
        SEND_SET_AUTOOFF,
        SEND_SET_CAPACITY,
        SEND_SET_DISABLE_KEY,
        GET_TIMER,
        GET_SETTING
    }

    public enum set_timer {
        START,
        PAUSE,
        STOP
    }

    public enum set_unit {
        GRAM,
        OZ
    }

    public enum set_sound_on_off {
        ON,
        OFF
    }
}

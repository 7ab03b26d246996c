package co.priveza.communications.protocol.ver20;

public class ScaleProtocol {

    /** Keys pressed on the scale that it reports, sent by ordinal. */
    public enum ESCALE_KEY_EVENT {
        e_keyevent_timestart,
        e_keyevent_timestop,
        e_keyevent_timepause
    }
}

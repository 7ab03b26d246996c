/*
 * Carries a scale setting change as an integer type code, with an optional float value and a flag
 * for the scale model.
 */
package co.priveza.communications.scaleevent;

public class ScaleSettingUpdateEvent {
    private int event_type = -1; // -1: unknown
    /**
     * Left at 0.0 by the two-argument constructor until set_val is called.
     */
    private float val;
    public boolean isCinco; // true if the scale is CINCO

    public ScaleSettingUpdateEvent(int event_type, float val, boolean isCinco) {
        this.event_type = event_type;
        this.val = val;
        this.isCinco = isCinco;
    }

    public ScaleSettingUpdateEvent(int event_type, boolean isCinco) {
        this.event_type = event_type;
        this.isCinco = isCinco;
    }

    public void set_val(float val) {
        this.val = val;
    }

    public int get_type() {
        return this.event_type;
    }
    public float get_val() {
        return this.val;
    }
}

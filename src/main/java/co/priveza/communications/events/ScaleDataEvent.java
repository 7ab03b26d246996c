package co.priveza.communications.events;

/**
 * A reading from the scale: data type 1 carries the battery level in percent, 3 a key pressed on
 * the scale (a ScaleProtocol.ESCALE_KEY_EVENT ordinal).
 */
public class ScaleDataEvent {

    public static final int DATA_TYPE_BATTERY = 1;
    public static final int DATA_TYPE_KEY = 3;

    private final int data_type;
    private final int val;

    public ScaleDataEvent(int data_type, int val) {
        this.data_type = data_type;
        this.val = val;
    }

    public int get_data_type() {
        return data_type;
    }

    public int getKeyVal() {
        return val;
    }

    public int get_Battery_life_val() {
        return val;
    }
}

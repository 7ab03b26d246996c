/*
 * Event holding the MAC id of one scale, set at construction in a public field.
 */
package co.priveza.communications.scaleevent;

public class NewScaleConnectionStateEvent {
    public String scale_mac_id = "";

    public NewScaleConnectionStateEvent(String scale_mac_id) {
        this.scale_mac_id = scale_mac_id;
    }
}

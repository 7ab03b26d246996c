/*
 * PrivezaScale posts this with 0 when the scale reports its stop key.
 */
package co.priveza.communications.scaleevent;

public class UpdateTimerValueEvent {

    public final int sec;

    public UpdateTimerValueEvent(int sec) {
        this.sec = sec;
    }
}

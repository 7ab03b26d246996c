package co.priveza.communications.scaleevent;

/**
 * The scale's timer as it answered a timer request: paused or running, and its time in tenths of a
 * second.
 */
public class UpdateTimerEvent {

    public final boolean if_paused;
    public final int currSeconds;

    public UpdateTimerEvent(boolean if_paused, int currSeconds) {
        this.if_paused = if_paused;
        this.currSeconds = currSeconds;
    }
}

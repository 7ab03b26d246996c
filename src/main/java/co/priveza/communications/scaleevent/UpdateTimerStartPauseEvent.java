package co.priveza.communications.scaleevent;

/**
 * The scale's timer was started (if_pause false) or paused or stopped (true) from the scale.
 */
public class UpdateTimerStartPauseEvent {

    public final boolean if_pause;

    public UpdateTimerStartPauseEvent(boolean if_pause) {
        this.if_pause = if_pause;
    }
}

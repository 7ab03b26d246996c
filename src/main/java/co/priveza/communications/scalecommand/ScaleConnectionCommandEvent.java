package co.priveza.communications.scalecommand;

/**
 * Asks the scale service to change the link: a ScaleConnectionCommandEventType.connection_command
 * ordinal.
 */
public class ScaleConnectionCommandEvent {

    public final int command;

    public ScaleConnectionCommandEvent(int command) {
        this.command = command;
    }
}

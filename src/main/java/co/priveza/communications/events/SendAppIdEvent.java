/*
 * Field-less event whose type alone carries meaning; it is built with no arguments.
 */
package co.priveza.communications.events;

public class SendAppIdEvent {

    public SendAppIdEvent() {
    }
}

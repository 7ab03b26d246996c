/*
 * Event holding its own copy of outgoing bytes.
 */
package co.priveza.communications.events;

public class SendDataEvent {

    public byte[] out_data;

    /**
     * Cloning keeps later edits to the caller's array out of the event; a null array throws.
     */
    public SendDataEvent( byte[] iData ) {
        out_data = iData.clone();
    }
}

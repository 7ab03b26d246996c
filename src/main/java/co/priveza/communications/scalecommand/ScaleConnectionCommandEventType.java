/*
 * Connection commands; the scale service acts on AUTO_CONNECT by starting an auto scan.
 */
package co.priveza.communications.scalecommand;

public class ScaleConnectionCommandEventType {

    public enum connection_command {
        AUTO_CONNECT
    }
}

/*
 * Holds public mutable state: a previous weight starting at zero, a mode flag starting false, and
 * one command object of each of two types per instance.
 */
package co.priveza.communications.protocol.old.pearldataparser;

public class PearlDataHelper {

    public float previousWeight = 0.0F;

    public boolean minus5mode = false;

    public cmd_command _cmd_command;
    public en_command _en_command;

    public PearlDataHelper() {
        previousWeight = 0.0F;
        minus5mode = false;

        _cmd_command = new cmd_command();
        _en_command = new en_command();
    }
}

package co.priveza.communications.protocol.old.pearldataparser;

/**
 * The last frame that en_command decoded: its type and its data.
 */
public class cmd_command {

    public int type;
    public byte[] data = new byte[0];
}

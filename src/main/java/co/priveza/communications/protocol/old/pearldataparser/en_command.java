package co.priveza.communications.protocol.old.pearldataparser;

import java.io.ByteArrayOutputStream;

import co.priveza.communications.protocol.old.pearldataparser.en_code.E_DECODE_STATE;
import co.priveza.communications.protocol.old.pearldataparser.en_code.E_ENCRY_RESULT;

/**
 * The framing of the scale link, the same both ways, in plain bytes:
 * HEADER0 HEADER1 LEN TYPE DATA... SUM, where LEN counts TYPE and DATA and SUM is the low byte of
 * their sum. parse() takes the received bytes one at a time.
 */
public class en_command {

    public static final int HEADER0 = 0xA5;
    public static final int HEADER1 = 0x5A;

    private E_DECODE_STATE state = E_DECODE_STATE.e_decode_state_idle;
    private int len;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public static byte[] frame(int type, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) HEADER0;
        frame[1] = (byte) HEADER1;
        frame[2] = (byte) (data.length + 1);
        frame[3] = (byte) type;
        int sum = type;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = data[i];
            sum += data[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * Success once a whole frame has come, which is then in out; to be continued within a frame.
     */
    public E_ENCRY_RESULT parse(byte b, cmd_command out) {
        int v = b & 0xFF;
        switch (state) {
            case e_decode_state_idle:
                if (v != HEADER0) {
                    return E_ENCRY_RESULT.e_encry_protocol_error;
                }
                state = E_DECODE_STATE.e_decode_state_idpass0;
                return E_ENCRY_RESULT.e_encry_tobe_continue;
            case e_decode_state_idpass0:
                if (v != HEADER1) {
                    state = E_DECODE_STATE.e_decode_state_idle;
                    return E_ENCRY_RESULT.e_encry_protocol_error;
                }
                state = E_DECODE_STATE.e_decode_state_idpass1;
                return E_ENCRY_RESULT.e_encry_tobe_continue;
            case e_decode_state_idpass1:
                if (v == 0) {
                    state = E_DECODE_STATE.e_decode_state_idle;
                    return E_ENCRY_RESULT.e_encry_len_error;
                }
                len = v;
                body.reset();
                state = E_DECODE_STATE.e_decode_state_tlen;
                return E_ENCRY_RESULT.e_encry_tobe_continue;
            default:
                if (body.size() < len) {
                    body.write(v);
                    return E_ENCRY_RESULT.e_encry_tobe_continue;
                }
                state = E_DECODE_STATE.e_decode_state_idle;
                byte[] frame = body.toByteArray();
                int sum = 0;
                for (byte f : frame) {
                    sum += f & 0xFF;
                }
                if ((sum & 0xFF) != v) {
                    return E_ENCRY_RESULT.e_encry_sum_error;
                }
                out.type = frame[0] & 0xFF;
                out.data = java.util.Arrays.copyOfRange(frame, 1, frame.length);
                return E_ENCRY_RESULT.e_encry_success;
        }
    }
}

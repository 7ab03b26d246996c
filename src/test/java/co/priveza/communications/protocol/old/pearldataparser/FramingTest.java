/*
 * Checks the scale link's frame parser when it is fed one byte at a time. A frame whose last byte
 * has been changed must be refused with a sum error. The frame right after it must still decode,
 * so one corrupt frame does not stall the parser.
 */
package co.priveza.communications.protocol.old.pearldataparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import co.priveza.communications.protocol.old.pearldataparser.en_code.E_ENCRY_RESULT;

import org.junit.Test;

/** The link's framing, as the scale's bytes arrive. */
public class FramingTest {

    @Test
    public void aFrameWithAWrongSumIsRefusedAndTheNextOneIsRead() {
        byte[] bad = en_command.frame(0x81, new byte[]{0, 1, 125, 0, 0, 0});
        // Bumping the final byte of a frame built by en_command.frame is enough for the parser to
        // report e_encry_sum_error for that frame.
        bad[bad.length - 1]++;
        byte[] good = en_command.frame(0x84, new byte[]{2});
        en_command link = new en_command();
        cmd_command out = new cmd_command();

        // The same link and output object are reused, so the second assertion shows the parser
        // recovered after the refused frame.
        assertEquals(E_ENCRY_RESULT.e_encry_sum_error, feed(link, bad, out));
        assertEquals(E_ENCRY_RESULT.e_encry_success, feed(link, good, out));
        assertEquals(0x84, out.type);
        assertArrayEquals(new byte[]{2}, out.data);
    }

    /**
     * Feeds bytes one at a time and keeps only the result for the final byte, because the
     * assertions judge a whole frame by the verdict returned when its last byte arrives.
     */
    private static E_ENCRY_RESULT feed(en_command link, byte[] bytes, cmd_command out) {
        E_ENCRY_RESULT last = null;
        for (byte b : bytes) {
            last = link.parse(b, out);
        }
        return last;
    }
}

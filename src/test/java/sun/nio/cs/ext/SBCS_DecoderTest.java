/*
 * Checks SBCS_Decoder through HebrewCharset on heap and direct buffers and new String: table
 * mapping, stopping and resuming on overflow, unmappable bytes under report and replace, and the
 * ibm.swapLF switch.
 */
package sun.nio.cs.ext;

import static org.junit.Assert.*;
import static sun.nio.cs.ext.HebrewCharset.*;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnmappableCharacterException;

import org.junit.Test;

public class SBCS_DecoderTest
{
    private final Charset cs = new HebrewCharset("ISO-8859-8");

    @Test
    public void arrayBuffersMapThroughTheTableAndGoOnAfterOverflow() {
        CharsetDecoder decoder = cs.newDecoder();
        ByteBuffer in = ByteBuffer.wrap(BYTES);
        // Seven bytes go into four chars, so the first call overflows after four and rest takes
        // the other three.
        CharBuffer out = CharBuffer.allocate(4), rest = CharBuffer.allocate(8);
        assertEquals(CoderResult.OVERFLOW, decoder.decode(in, out, true));
        assertEquals(4, in.position());
        assertEquals(CoderResult.UNDERFLOW, decoder.decode(in, rest, true));
        // Both halves together equal CHARS, so no char is lost or repeated across the overflow.
        assertEquals(CHARS, out.flip() + "" + rest.flip());
    }

    @Test
    public void directBuffersReportUnmappableBytesAndOverflow() throws Exception {
        // Byte 0xa1 sits third, so the decoder stops after two chars with a one-byte unmappable
        // result.
        byte[] unmappable = {BYTES[0], BYTES[1], (byte) 0xa1, BYTES[2]};
        ByteBuffer in = direct(unmappable);
        CharBuffer out = CharBuffer.allocate(8);
        CoderResult cr = cs.newDecoder().decode(in, out, true);
        assertTrue(cr.isUnmappable());
        assertEquals(1, cr.length());
        assertEquals(2, in.position());
        assertEquals(CHARS.substring(0, 2), out.flip().toString());
        assertTrue(cs.newDecoder().decode(direct((byte) '!'), out.clear(), true).isUnmappable());
        try {
            cs.newDecoder().decode(direct(unmappable));
            fail();
        } catch (UnmappableCharacterException expected) {
        }
        // REPLACE puts one '?' for the single bad byte, and decoding resumes at BYTES[2].
        assertEquals(CHARS.substring(0, 2) + "?" + CHARS.charAt(2), cs.newDecoder()
                .onUnmappableCharacter(CodingErrorAction.REPLACE).replaceWith("?").decode(direct(unmappable)).toString());

        in = direct(BYTES);
        out = CharBuffer.allocate(3);
        assertEquals(CoderResult.OVERFLOW, cs.newDecoder().decode(in, out, true));
        assertEquals(3, in.position());
        assertEquals(CHARS.substring(0, 3), out.flip().toString());
    }

    @Test
    public void newStringDecodesTheRangeOnly() {
        // Offset 1 and length 4 take bytes 1 to 4, hence CHARS.substring(1, 5).
        assertEquals(CHARS.substring(1, 5), new String(BYTES, 1, 4, cs));
    }

    @Test
    public void swapLFSwapsNewLineAndLineFeedOnEveryPath() throws Exception {
        byte[] nl = {0x15, 0x25};
        // The finally block clears the flag so that later decoders, and other tests, see the
        // default order.
        System.setProperty("ibm.swapLF", "true");
        try {
            assertEquals("\n\u0085", new String(nl, cs));
            assertEquals("\n\u0085", cs.newDecoder().decode(ByteBuffer.wrap(nl)).toString());
            assertEquals("\n\u0085", cs.newDecoder().decode(direct(nl)).toString());
        } finally {
            System.clearProperty("ibm.swapLF");
        }
        assertEquals("\u0085\n", new String(nl, cs));
        assertEquals("\u0085\n", cs.newDecoder().decode(direct(nl)).toString());
    }
}

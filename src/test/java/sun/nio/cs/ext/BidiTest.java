/*
 * Checks JAVABIDI re-layout: visual bytes of the charset listed in C(...) come out logical through
 * new String, heap and direct buffers, while an unlisted charset keeps table order.
 */
package sun.nio.cs.ext;

import static org.junit.Assert.assertEquals;
import static sun.nio.cs.ext.HebrewCharset.*;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.junit.Test;

// JAVABIDI is read once per JVM, when the first decoder is made
public class BidiTest
{
    static {
        System.setProperty("JAVABIDI", "S(VLN),U(ILY),C(ISO-8859-8)");
    }

    /**
     * Prefills "xy" so the re-layout must touch only the chars the decoder writes, not earlier
     * ones.
     */
    private static String decodeAfterTwoChars(Charset cs, ByteBuffer in) {
        CharBuffer out = CharBuffer.allocate(12).put("xy");
        cs.newDecoder().decode(in, out, true);
        return out.flip().toString();
    }

    @Test
    public void visualHebrewComesOutLogicalOnEveryPathOfASelectedCharset() {
        Charset cs = new HebrewCharset("ISO-8859-8");
        // This is the Hebrew run of CHARS reversed, with " a1" staying after it.
        String logical = "\u05e2\u05d5\u05dc\u05dd a1";
        assertEquals(logical, new String(BYTES, cs));
        assertEquals("xy" + logical, decodeAfterTwoChars(cs, ByteBuffer.wrap(BYTES)));
        assertEquals("xy" + logical, decodeAfterTwoChars(cs, direct(BYTES)));
        assertEquals(CHARS, new String(BYTES, new HebrewCharset("x-other")));
    }
}

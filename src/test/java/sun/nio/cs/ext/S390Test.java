/*
 * Checks that with os.arch set to s390x, new String and a heap-buffer decode still map BYTES to
 * CHARS.
 */
package sun.nio.cs.ext;

import static org.junit.Assert.assertEquals;
import static sun.nio.cs.ext.HebrewCharset.*;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.junit.Test;

// os.arch is read once, when SBCS_Decoder loads
public class S390Test
{
    static {
        // Set here, before the test first touches SBCS_Decoder.
        System.setProperty("os.arch", "s390x");
    }

    @Test
    public void arrayPathsDecodeThroughTheUnsignedByteTable() throws Exception {
        Charset cs = new HebrewCharset("ISO-8859-8");
        assertEquals(CHARS, new String(BYTES, cs));
        assertEquals(CHARS, cs.newDecoder().decode(ByteBuffer.wrap(BYTES)).toString());
    }
}

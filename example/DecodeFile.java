// Example: decodes a file with an SBCS_Decoder over the table of a charset that java.base holds,
// three ways: new String, CharsetDecoder on a heap buffer, and on a direct buffer.
// Usage: DecodeFile <charset> <file>
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import sun.nio.cs.ext.SBCS_Decoder;

/**
 * Decode-only charset: contains is always false and newEncoder throws, so only the decode paths
 * work.
 */
public class DecodeFile extends Charset
{
    private final String table;

    /**
     * Slot i of the table holds byte (i - 128): byte 0x80 is at 0, byte 0x00 at 128, byte 0x25 at
     * 165.
     */
    DecodeFile(Charset base) {
        super(base.name(), null);
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) (i - 128);
        table = new String(all, base);
    }

    public boolean contains(Charset cs) { return false; }
    public CharsetDecoder newDecoder() {
        return new SBCS_Decoder(this, table) {
            // as an EBCDIC charset does: with -Dibm.swapLF=true, byte 0x15 is LF and 0x25 is NEL
            protected String handleIBMSwapLF(String theString) {
                if (!isSwapLF())
                    return theString;
                char[] chars = theString.toCharArray();
                chars[NEW_LINE_INDEX] = '\n';
                // Slot 0x25 + 128 = 165 is byte 0x25 in the table's signed order.
                chars[0x25 + 128] = SWAPPED_NEW_LINE_CHAR;
                return new String(chars);
            }
        };
    }
    public CharsetEncoder newEncoder() { throw new UnsupportedOperationException(); }

    public static void main(String[] args) throws Exception {
        Charset cs = new DecodeFile(Charset.forName(args[0]));
        byte[] bytes = Files.readAllBytes(Path.of(args[1]));
        System.out.println(new String(bytes, cs));
        System.out.println(decode(cs, ByteBuffer.wrap(bytes)));
        // flip sets position 0 and limit to the length; without it the decoder would see no bytes.
        System.out.println(decode(cs, ByteBuffer.allocateDirect(bytes.length).put(bytes).flip()));
    }

    private static String decode(Charset cs, ByteBuffer in) {
        try {
            // Bad bytes are reported by throwing; the exception is caught so the other paths still
            // print.
            return cs.newDecoder().decode(in).toString();
        } catch (CharacterCodingException e) {
            return e.toString();
        }
    }
}

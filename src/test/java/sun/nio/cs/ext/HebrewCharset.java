package sun.nio.cs.ext;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

// A charset as SBCS_Decoder's callers make one: ISO-8859-8's table, with EBCDIC's NEL at
// byte 0x15 and LF at byte 0x25, which handleIBMSwapLF swaps when isSwapLF() is true;
// its decode(int, char) hook leaves '!' unmapped.
class HebrewCharset extends Charset
{
    // visual Hebrew, a space, 'a' and '1'
    static final byte[] BYTES = {(byte) 0xed, (byte) 0xec, (byte) 0xe5, (byte) 0xf2, ' ', 'a', '1'};
    /**
     * BYTES in stored order: 0xed, 0xec, 0xe5, 0xf2 give U+05DD, U+05DC, U+05D5, U+05E2.
     */
    static final String CHARS = "\u05dd\u05dc\u05d5\u05e2 a1";

    HebrewCharset(String name) {
        super(name, null);
    }

    static ByteBuffer direct(byte... bytes) {
        return ByteBuffer.allocateDirect(bytes.length).put(bytes).flip();
    }

    public boolean contains(Charset cs) { return false; }
    public CharsetEncoder newEncoder() { throw new UnsupportedOperationException(); }

    private static final String TABLE;
    static {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) (i - 128);
        // Slot i holds byte (i - 128), so slot 0xa5 below is byte 0x25.
        char[] table = new String(all, Charset.forName("ISO-8859-8")).toCharArray();
        table[SBCS_Decoder.NEW_LINE_INDEX] = SBCS_Decoder.SWAPPED_NEW_LINE_CHAR;
        table[0xa5] = '\n';
        TABLE = new String(table);
    }

    public CharsetDecoder newDecoder() {
        return new SBCS_Decoder(this, TABLE) {
            protected String handleIBMSwapLF(String s) {
                // Swaps the NEW_LINE_INDEX and 0xa5 slots; the substrings need NEW_LINE_INDEX
                // below 0xa5.
                return isSwapLF() ? s.substring(0, NEW_LINE_INDEX) + '\n' + s.substring(NEW_LINE_INDEX + 1, 0xa5)
                        + SWAPPED_NEW_LINE_CHAR + s.substring(0xa6) : s;
            }

            // The tests expect a byte that comes out as U+FFFD here, such as '!' (0x21), to be
            // reported unmappable.
            public char decode(int theInt, char theChar) {
                return theChar == '!' ? '\ufffd' : theChar;
            }
        };
    }
}

/*
 * Decodes a single-byte charset through a 256-character table string that the subclass supplies,
 * optionally reshaped by handleIBMSwapLF. On an os.arch containing "390", a second table indexed
 * by unsigned byte value is also built. decodeLoop uses a direct array loop when both buffers
 * expose arrays and useArrayLoop is set; otherwise it uses a byte-at-a-time loop that reports
 * U+FFFD results as unmappable. Both decodeLoop and the ArrayDecoder entry
 * decode(byte[],int,int,char[]) then pass their output through BidiConvert unless the JAVABIDI
 * property is exactly "NO".
 */
package sun.nio.cs.ext;

import com.ibm.bidiTools.bdlayout.BidiConvert;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.security.AccessController;
import java.security.PrivilegedAction;

import sun.misc.VM;
import sun.nio.cs.ArrayDecoder;
import sun.security.action.GetPropertyAction;

public class SBCS_Decoder extends CharsetDecoder implements ArrayDecoder
{

    /**
     * Indexed by the signed byte plus 128, so byte 0x00 maps to entry 128 and byte 0xFF (-1) maps
     * to entry 127; the table string therefore needs 256 characters.
     */
    private final char   byteToCharTable_charr[];
    /**
     * Null unless remapping is active; when present, it is indexed by the unsigned byte value
     * instead.
     */
    private final char[] charMap;
    /**
     * Absolute backing-array indices reached by the last array loop; implReset sets both to zero.
     */
    private int byteOff;
    private int charOff;

    private boolean subMode = true;

    // Bidi support
    private String  bidiParms;
    private boolean bidiEnabled = false;
    /**
     * bidiInit is shared by every instance, so the JAVABIDI property is read at most once after
     * the VM has booted.
     */
    private static boolean bidiConfigDone = false;
    private static String  bidiInit;
    protected static final int NEW_LINE_INDEX = 0x95;
    protected static final char SWAPPED_NEW_LINE_CHAR = (char) 0x0085;
    private String csName = null;

    protected boolean useArrayLoop = true;

    protected SBCS_Decoder(Charset cs, String theString)
    {
        super(cs, 1.0f, 1.0f);

        // Hook for subclasses to handle swapped LF codes
        String  pString = handleIBMSwapLF(theString);

        byteToCharTable_charr = pString.toCharArray();
        charMap = createCharMap(pString);

        // Enable Bidi, but conditionally
        csName = cs.name();
        
        // Before boot, "NO" is used but not stored in bidiInit, so a decoder created later reads
        // the property again.
        bidiParms = bidiInit;
        if (null == bidiParms) {
          if (VM.isBooted()) {
            if (System.getSecurityManager() == null) {
                                // With no security manager the action runs directly; otherwise it
                                // runs under doPrivileged.
                                bidiParms =  new GetPropertyAction("JAVABIDI").run();
            }
            else {
	        bidiParms = AccessController.doPrivileged
		    (new GetPropertyAction("JAVABIDI"));
            }
            if (null == bidiParms) {
              // A missing property becomes "NO" so the cached value is non-null and is not looked
              // up again.
              bidiParms = "NO";
            }
            bidiInit = bidiParms;
          } 
          else {
            // System properties not initialized yet
	    bidiParms = "NO"; 
          }

        }
	// One could set this as a VM argument
        if ("NO".equals(bidiParms)) {
                bidiEnabled = false;
        } else {
                bidiEnabled = true;
        }
    }

    /**
     * Subclasses override this to swap the LF code in the table
     */
    protected String handleIBMSwapLF(String theString)  {
       return theString;
    }

    public final static boolean isSwapLF()  {
       return sun.nio.cs.ext.ExtendedCharsets.isSwapLF();
    }

    private CoderResult decodeArrayLoop(ByteBuffer src, CharBuffer dst)
    {

	byte[] sa =  src.array();
	int sp = src.arrayOffset() + src.position();
	int sl = src.arrayOffset() + src.limit();
	char[] da =  dst.array();
	int dp = dst.arrayOffset() + dst.position();
	int dl = dst.arrayOffset() + dst.limit();

	CoderResult cr = CoderResult.UNDERFLOW;
	int sx0 = sp, dx0 = dp;

	// Each byte yields exactly one char, so n is the smaller of input remaining and output space;
	// for example, 10 bytes with room for 4 chars gives n = 4 and OVERFLOW.
	int n = sl - sp;
	if (n > dl -dp) {
	    n = dl -dp;
	    cr = CoderResult.OVERFLOW;
        }

	// Use the remapped table (indexed by unsigned byte) when present
	if (charMap != null)
            {
            decodeSBCS(sa, sx0, n, da, dx0, charMap);
        } else {
	    for (int cc=0;cc<n;cc++) {
		// Adding 128 turns the signed byte into a table index from 0 to 255.
		da[dx0++] = byteToCharTable_charr[sa[sx0++] + 128];
	    }
	}
	byteOff = sp + n;
	charOff = dp + n;
	// byteOff and charOff are backing-array indices, so arrayOffset is subtracted to get buffer
	// positions.
	src.position(byteOff - src.arrayOffset());
	dst.position(charOff - dst.arrayOffset());
	return cr;
    }

    private char[] swaplf_byteToCharTable_charr = null;

    /**
     * Returns the count of chars written starting at da[0], which is the smaller of sl and
     * da.length.
     */
    public int decode(byte[]  sa, int sp, int sl, char[] da)
    {
	int dp = 0;  // dst offset
	int dl = Math.min(sl, da.length);

	int sx0 = sp;
        char[] bt = byteToCharTable_charr;

	int n = sl;
        if (n > dl)
            n = dl ;

	char[] tmpbt = charMap;

        // While LF swapping is active, charMap is bypassed and the swapped table, in signed-offset
        // order, is used instead.
        if (isSwapLF()) {
	    // Use a lazily built table with the swapped LF code
            if (null == swaplf_byteToCharTable_charr) {
              // Built once per decoder by passing the table through handleIBMSwapLF, then reused
              // on later calls.
              swaplf_byteToCharTable_charr = handleIBMSwapLF(new String(byteToCharTable_charr)).toCharArray();
            }
            tmpbt = null;
            bt = swaplf_byteToCharTable_charr;
        }

        if (tmpbt != null) {
            dp += decodeSBCS(sa, sx0, n, da, dp, tmpbt);
        }  else {
            for (int cc=0;cc<n;cc++) {
                     da[dp++] = bt[sa[sx0++] + 128];
            }

        }

        // Bidi hook here, but conditionally
        if (bidiEnabled) {
            BidiConvert bc = new BidiConvert();
            // The first n chars are checked and, when converted, overwritten in place from da[0].
            boolean isBidiCs = bc.isBidiData(da, 0, n, bidiParms, csName);

            if (isBidiCs) {
              char[] newChars = bc.toUnicode(da, 0, n, bidiParms, csName);
              System.arraycopy(newChars, 0, da, 0, newChars.length);
            }
        }
        
        return n;
    }

    /////////////////////////////
    // Table lookup by unsigned byte value
    //   - decodes len bytes from sp into da at dp
    /////////////////////////////
    private final int decodeSBCS(byte[] sa, int sp, int len, char[] da, int dp, char[] table)
    {
	int cc = 0;
	while (cc < len) {
	    // Masking with 0xff gives a value from 0 to 255, so -1 becomes 255.
	    char i = (char) (sa[sp + cc] & 0xff);
	    da[dp + cc] = table[i];
	    cc++;
	}
	return cc;
    }

    // Byte tables are remapped on s390 architectures
    private static final boolean remapTable = _isRemapTable();
    private static boolean _isRemapTable() {
      boolean result = false;
        final String proc = (String) AccessController.doPrivileged(
             new PrivilegedAction() {
                   public Object run() {
                      return System.getProperty("os.arch");
                   }
             });
        // Any architecture name containing "390" turns remapping on for the whole class.
        if (proc.contains("390")) {
           result = true;
        } 
        return result;
      }

    private static boolean isRemapTable()  {
      return remapTable;
    }

    /*
      Builds a table indexed by the unsigned byte value, or returns
      null when no remapping is used
    */
    protected static char[] createCharMap(String charStr) {
      char[] charMap =  null;
      // The two loops swap the halves: charMap[i+128] = charStr[i] and charMap[i-128] =
      // charStr[i]. As a result, byte 0x00 reads charStr[128] through either table.
      int count = 128;

      if (isRemapTable()) {
        charMap  = new char[256];
        for (int i=0; i < count; i++) {
          charMap[i+count] =  charStr.charAt(i); 
        }
        for (int i=count; i < 256; i++) {
          charMap[i-count] =  charStr.charAt(i); 
        }
      } 
      return charMap;
    }


    /**
     * Decodes byte by byte, reporting unmappable bytes
     */
    private CoderResult decodeBufferLoop(ByteBuffer src, CharBuffer dst) {
      // mark counts only bytes whose chars were written. The finally block rewinds src to mark, so
      // a byte that is unmappable or finds no output room stays unconsumed.
      int mark = src.position();
      try {
        while (src.hasRemaining()) {
          byte b = src.get();
          int theByte = b + 128;
  
          // U+FFFD acts as the failure marker, so a table entry or decode hook result equal to
          // U+FFFD is reported as unmappable.
          char c = (char) 0xfffd;
          // theByte always lies between 0 and 255, so this check only matters when the table is
          // shorter than 256 chars.
          if (theByte < byteToCharTable_charr.length  &&
                         theByte >= 0 ) { 
             c = decode(theByte, byteToCharTable_charr[ theByte]);
          }
  
          // If we couldn't convert, return an unmappable result
          if (c == (char) 0xfffd) {
        return CoderResult.unmappableForLength(1);
          }
  
          // If we don't have room for the output, return an overflow rc
          if (!dst.hasRemaining()) {
            return CoderResult.OVERFLOW;
          }
  
          // Put the mapped character out to the output, and
          // go back for another input byte
          mark++;
          dst.put(c);
        }
      } finally {
        src.position(mark);
      }
      return CoderResult.UNDERFLOW;
     }

    /**
     *  Wrapper to handle both the ArrayLoop and the BufferLoop
     */
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
  
      CoderResult cr = null;
      boolean isArray = (in.hasArray()  && out.hasArray()
                         && useArrayLoop);
        // The start position is saved so the chars written in this call can be located for bidi
        // conversion.
        int pos = out.position();

        char [] outArray = null;
        int outArrayPos = 0;
        int outArrayLen = 0;
        if (isArray)  {
          cr = decodeArrayLoop(in, out);
          int newPos = out.position();
          outArray = out.array();
          // In the array case, outArrayPos is the start index and outArrayLen is the end index
          // within the backing array.
          outArrayPos = out.arrayOffset() + pos;
          outArrayLen = out.arrayOffset() + newPos;
        } else {
          cr = decodeBufferLoop(in, out);
          int newPos = out.position();
          // The buffer case copies the new chars into a fresh array starting at index 0, then
          // restores the output position.
          outArrayLen = newPos - pos;
          outArray = new char[outArrayLen];
          out.position(pos);
          out.get(outArray);
          out.position(newPos);
        }
        if (bidiEnabled) {
            BidiConvert bc = new BidiConvert();
            boolean isBidiCs = bc.isBidiData(outArray, outArrayPos, outArrayLen, bidiParms, csName);

            if (isBidiCs) {
              char[] newChars = bc.toUnicode(outArray, outArrayPos, outArrayLen, bidiParms, csName);
    
              // Converted chars are written back starting at the saved position.
              if (isArray)
                System.arraycopy(newChars, 0, out.array(), out.arrayOffset() + pos, newChars.length);
              else {
                out.position(pos);
                out.put(newChars);
              }
            }
        }
        return cr;
    }

    /*
     * Hook for subclasses to adjust a mapped character.
     */
    public char decode(int theInt, char theChar)
    {
      return theChar;
    }

    protected void implReset() {
      charOff = 0;
      byteOff = 0;
    }
}

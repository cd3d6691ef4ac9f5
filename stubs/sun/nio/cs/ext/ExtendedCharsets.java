// Stand-in for the IBM runtime's extended-charsets class: only the ibm.swapLF switch.
package sun.nio.cs.ext;

public class ExtendedCharsets
{
    public static boolean isSwapLF() {
        return Boolean.getBoolean("ibm.swapLF");
    }
}

// Stand-in for JDK 8's sun.misc.VM, which JDK 9 removed: hands on to the JDK's own boot flag.
package sun.misc;

public class VM
{
    public static boolean isBooted() {
        return jdk.internal.misc.VM.isBooted();
    }
}

// Stand-in for IBM's bidi layout engine, which no registry serves: only the two members that
// SBCS_Decoder calls. It reads JAVABIDI=S(...),U(...),C(a;b;...) and hands the re-layout on to
// ICU4J's BidiTransform. Of the S and U attributes only the first three letters (type of text,
// orientation, symmetric swapping) are applied; later letters are read past.
package com.ibm.bidiTools.bdlayout;

import com.ibm.icu.text.Bidi;
import com.ibm.icu.text.BidiTransform;

public class BidiConvert
{
    public boolean isBidiData(char[] text, int start, int limit, String parms, String csName) {
        String list = part(parms, 'C');
        if (list == null)
            return !csName.equalsIgnoreCase("IBM850");
        for (String name : list.split(";")) {
            if (name.trim().equalsIgnoreCase(csName))
                return true;
        }
        return false;
    }

    public char[] toUnicode(char[] text, int start, int limit, String parms, String csName) {
        String s = attributes(parms, 'S', "VLN"), u = attributes(parms, 'U', "ILY");
        return new BidiTransform().transform(new String(text, start, limit - start),
                level(s), order(s), level(u), order(u),
                s.charAt(2) == u.charAt(2) ? BidiTransform.Mirroring.OFF : BidiTransform.Mirroring.ON,
                0).toCharArray();
    }

    private static String part(String parms, char key) {
        for (String p : parms.split(",")) {
            p = p.trim();
            if (p.length() > 2 && p.charAt(0) == key && p.charAt(1) == '(' && p.endsWith(")"))
                return p.substring(2, p.length() - 1);
        }
        return null;
    }

    private static String attributes(String parms, char key, String defaults) {
        String a = part(parms, key);
        a = a == null ? "" : a.trim().toUpperCase();
        return a.length() >= 3 ? a : a + defaults.substring(a.length());
    }

    private static BidiTransform.Order order(String a) {
        return a.charAt(0) == 'V' ? BidiTransform.Order.VISUAL : BidiTransform.Order.LOGICAL;
    }

    private static byte level(String a) {
        switch (a.charAt(1)) {
            case 'R': return Bidi.RTL;
            case 'C': return Bidi.LEVEL_DEFAULT_LTR;
            case 'D': return Bidi.LEVEL_DEFAULT_RTL;
            default:  return Bidi.LTR;
        }
    }
}

/*
 * At class load, fixes a to 0 and looks up the java.util.logging logger named okio.Okio.
 */
package f9;

import java.util.logging.Logger;

public abstract class p_2 {
    public static final int a;

    static {
        a = 0;
        Logger.getLogger("okio.Okio");
    }
}

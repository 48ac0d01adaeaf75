/*
 * Writes each message as one line to a wrapped stream whose type is chosen by kind. Kind 0 treats
 * it as a PrintStream and any other value as a PrintWriter.
 */
package app.logging;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class StreamLogger extends com.bumptech.glide.c_2 {
    public final int kind;
    public final java.lang.Object stream;

    public StreamLogger(java.lang.Object obj, int i) {
        super();
        this.kind = i;
        this.stream = obj;
    }

    @Override
    public final void T(java.lang.String str) {
        int i = this.kind;
        java.lang.Object obj = this.stream;
        switch (i) {
            case 0:
                ((PrintStream) obj).println((java.lang.Object) str);
                return;
            default:
                ((PrintWriter) obj).println((java.lang.Object) str);
                return;
        }
    }
}

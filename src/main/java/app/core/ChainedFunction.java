/*
 * Combines two Kotlin one-argument functions into one: invoke passes the same argument to first
 * and then to second, discards both results and returns Unit.
 */
package app.core;

public final class ChainedFunction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final kotlin.jvm.functions.Function1 first;
    public final kotlin.jvm.functions.Function1 second;

    public ChainedFunction(kotlin.jvm.functions.Function1 first, kotlin.jvm.functions.Function1 second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        // Whatever kind holds, first runs before second; if first throws, second is never invoked
        // and the exception propagates to the caller.
        switch (kind) {
            case 0:
                this.first.invoke(obj);
                this.second.invoke(obj);
                return kotlin.Unit.INSTANCE;
            default:
                this.first.invoke(obj);
                this.second.invoke(obj);
                return kotlin.Unit.INSTANCE;
        }
    }
}

package app.core;

public final class ChainedFunction implements B8.c_2 {
    public final int kind;
    public final B8.c_2 first;
    public final B8.c_2 second;

    /**
     * Both kind values run first then second on the same argument and return the shared unit
     * value.
     */
    public ChainedFunction(B8.c_2 first, B8.c_2 second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                this.first.invoke(obj);
                this.second.invoke(obj);
                return o8.t_2.a;
            default:
                this.first.invoke(obj);
                this.second.invoke(obj);
                return o8.t_2.a;
        }
    }
}

/*
 * Suspension frame for the source's onPostFling, saving the resume result, a state word and a time
 * value across suspension.
 */
package app.closure;

public final class DecayContinuation extends coroutinebase.ContinuationImpl {

    public final nestedscroll.ScrollConnection source;
    public int state;
    public Object result;
    public long time;

    public DecayContinuation(nestedscroll.ScrollConnection source, coroutinebase.ContinuationImpl continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumed call, following the usual Kotlin suspend state machine
        // convention, before onPostFling is re-entered with this frame.
        this.state |= Integer.MIN_VALUE;
        return this.source.onPostFling(0L, 0L, this);
    }
}

/*
 * Suspension frame for DensityDelegate.awaitIdle, keeping the resume result and a state word
 * across suspension.
 */
package app.closure;

public final class CheckContinuation extends coroutinebase.ContinuationImpl {

    public final DensityDelegate owner;
    public int state;
    public Object result;

    public CheckContinuation(DensityDelegate owner, coroutinebase.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // As in Kotlin suspend state machines, the sign bit in state flags this as a resumption
        // before awaitIdle is re-entered with this frame.
        state |= Integer.MIN_VALUE;
        return this.owner.awaitIdle(this);
    }
}

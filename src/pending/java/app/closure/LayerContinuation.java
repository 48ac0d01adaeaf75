/*
 * Suspension frame for InteractionHandler.runInBusyScope, storing the resume result and state word
 * while that call is suspended.
 */
package app.closure;

public final class LayerContinuation extends coroutinebase.ContinuationImpl {

    public final InteractionHandler owner;
    public int state;
    public Object result;

    public LayerContinuation(InteractionHandler owner, coroutinebase.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set so that runInBusyScope, re-entered with this frame, treats the call
        // as a resumption under Kotlin's usual convention.
        state |= Integer.MIN_VALUE;
        return owner.runInBusyScope(null, this);
    }
}

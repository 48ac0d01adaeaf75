/*
 * Suspension frame for ToggleController.toggle, storing the resume result and a state word across
 * its suspensions.
 */
package app.closure;

public final class ToggleContinuation extends coroutinebase.ContinuationImpl {

    public final ToggleController owner;
    public int state;
    public Object result;

    public ToggleContinuation(ToggleController owner, coroutinebase.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks a resumption under the usual Kotlin convention, before toggle
        // is re-entered with nulls and this frame.
        state |= Integer.MIN_VALUE;
        return ToggleController.toggle(owner, null, null, this);
    }
}

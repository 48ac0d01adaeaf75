/*
 * Suspension frame for FocusPresenter.handleDrag, holding the resume result, a state word and a
 * SizeWithStart across suspension.
 */
package app.closure;

public final class DragContinuation extends coroutinebase.ContinuationImpl {

    public final FocusPresenter owner;
    public int state;
    public Object result;
    public SizeWithStart start;

    public DragContinuation(FocusPresenter owner, coroutinebase.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit flags a resumption, so handleDrag is re-entered with a null
        // argument and this frame rather than with fresh inputs.
        state |= Integer.MIN_VALUE;
        return FocusPresenter.handleDrag(this.owner, null, this);
    }
}

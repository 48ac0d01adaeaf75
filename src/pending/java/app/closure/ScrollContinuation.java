/*
 * Suspension frame for DragSupport.awaitDrag, saving the resume result, a state word, an input
 * scope and the onUpdate callback.
 */
package app.closure;

public final class ScrollContinuation extends coroutinebase.ContinuationImpl {
    public Object result;
    public int state;
    public pointer.InputScope layer;
    public functions.Function1 onUpdate;

    public ScrollContinuation(coroutinecontext.Continuation2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks a resumption before awaitDrag is re-entered with null and
        // zero arguments and this frame.
        state |= Integer.MIN_VALUE;
        return DragSupport.awaitDrag(null, 0L, null, this);
    }
}

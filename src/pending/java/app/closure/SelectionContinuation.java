/*
 * Suspension frame for FocusPresenter.handleStart. Besides the result and state word, it keeps a
 * PackedSize start and a HoverOut pointer alive across suspension.
 */
package app.closure;

public final class SelectionContinuation extends coroutinebase.ContinuationImpl {

    public final FocusPresenter owner;
    public int state;
    public Object result;
    public PackedSize start;
    public app.collect.HoverOut pointer;

    public SelectionContinuation(FocusPresenter owner, coroutinebase.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on state tells handleStart, re-entered here with a null argument, that this
        // is a resumed call under Kotlin's convention.
        state |= Integer.MIN_VALUE;
        return FocusPresenter.handleStart(owner, null, this);
    }
}

/*
 * Suspension frame for SpringAnimator.animate. Besides the result and state word, it keeps
 * onCancel, a ValueRef scope and a velocity across suspension.
 */
package app.closure;

public final class SpringContinuation extends coroutinebase.ContinuationImpl {
    public final SpringAnimator scroller;
    public int state;
    public Object result;
    public functions.Supplier onCancel;
    public basics.ValueRef scope;
    public float velocity;

    public SpringContinuation(SpringAnimator scroller, coroutinebase.ContinuationImpl continuation) {
        super(continuation);
        this.scroller = scroller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags the call as a resumption, per the Kotlin convention, before animate
        // is re-entered with null inputs and this frame.
        state |= Integer.MIN_VALUE;
        return this.scroller.animate(null, null, this);
    }
}

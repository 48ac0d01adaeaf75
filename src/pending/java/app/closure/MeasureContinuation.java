/*
 * Suspension frame for MeasureDriver.measure, keeping the resume result, a state word, an input
 * event and an input scope across suspension.
 */
package app.closure;

public final class MeasureContinuation extends coroutinebase.ContinuationImpl {

    public int state;
    public Object result;
    public pointer.InputEvent config;
    public pointer.InputScope layer;

    public MeasureContinuation(coroutinecontext.Continuation2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marking state with its sign bit, per the usual Kotlin convention, flags the call as
        // resumed before measure is re-entered with null inputs and this frame.
        state |= Integer.MIN_VALUE;
        return MeasureDriver.measure(null, null, this);
    }
}

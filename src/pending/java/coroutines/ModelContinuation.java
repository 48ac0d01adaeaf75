/*
 * Continuation frame that stores the resume result, sets the sign bit of label and calls
 * provider.step with itself to continue.
 */
package coroutines;

import suspension.ContinuationImpl;

public final class ModelContinuation extends ContinuationImpl {

    public Object result;
    public StepProvider stepProvider;
    public int label;
    /**
     * The fixed target of resumption; stepProvider is a separate mutable slot.
     */
    public final StepProvider provider;

    public ModelContinuation(StepProvider stepProvider, ContinuationImpl completion) {
        super(completion);
        this.provider = stepProvider;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return provider.step(this);
    }
}

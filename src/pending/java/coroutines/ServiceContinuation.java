/*
 * Continuation frame that records the resume result, sets the sign bit of label, and re-enters
 * StateOwner.process with a null first argument and itself.
 */
package coroutines;

import suspension.ContinuationImpl;

public final class ServiceContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final StateOwner owner;

    public ServiceContinuation(StateOwner stateOwner, ContinuationImpl completion) {
        super(completion);
        this.owner = stateOwner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.process(null, this);
    }
}

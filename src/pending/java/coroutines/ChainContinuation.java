/*
 * Continuation frame that records the resume result and re-enters ResultHolder.handleResult with
 * itself. value and target are slots that hold state across suspension.
 */
package coroutines;

import suspension.ContinuationImpl;
import chain.ChainTarget;

public final class ChainContinuation extends ContinuationImpl {

    public Object value;
    public Object result;
    public ChainTarget target;
    public final ResultHolder owner;
    public int label;

    public ChainContinuation(ResultHolder resultHolder, ContinuationImpl completion) {
        super(completion);
        this.owner = resultHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and leaves its lower bits as they were.
        this.label |= Integer.MIN_VALUE;
        return owner.handleResult(this);
    }
}

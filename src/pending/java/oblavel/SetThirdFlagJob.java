package oblavel;

import com.bumptech.glide.d_2;
import continuations.Continuation2;
import core.Unit;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendLambda;

/**
 * Takes a Boolean and stores it as the third boolean passed to copy. It never suspends and
 * completes in one call.
 */
public final class SetThirdFlagJob extends SuspendLambda implements Function2 {

    public boolean flag;
    public final OblaVelViewModel viewModel;

    public SetThirdFlagJob(OblaVelViewModel viewModel, Continuation2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        SetThirdFlagJob job = new SetThirdFlagJob(viewModel, continuation);
        job.flag = (Boolean) value;
        return job;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((SetThirdFlagJob) create(((Boolean) value).booleanValue(), (Continuation2) continuation)).invokeSuspend(Unit.instance);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean flag = this.flag;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // check the result handed over on resume
        d_2.M(result);

        // retry until the state update wins the compare-and-set
        while (true) {
            // A failed compare-and-set means the state changed underneath. Looping rereads it, so
            // the other writer's change survives.
            Object value = this.viewModel.mutableUiState.getValue();
            if (viewModel.mutableUiState.compareAndSet(value, OblaVelUiState.copy((OblaVelUiState) value, false, false, flag, false, 119))) {
                break;
            }
        }
        return Unit.instance;
    }
}

/*
 * Coroutine body that writes one boolean into the view model's HomeUiState, in the slot
 * isAcquiring fills, and keeps the other six fields. invoke builds a fresh job through create,
 * with the same view model and the flag from its argument, then runs invokeSuspend with Unit.
 * invokeSuspend loops read, copy and compareAndSet on stateFlow, so updates from other jobs made
 * in between survive.
 */
package home;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SetFourthFlagJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public boolean flag;
    public final HomeViewModel viewModel;

    public SetFourthFlagJob(HomeViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        SetFourthFlagJob job = new SetFourthFlagJob(viewModel, continuation);
        // A non-Boolean argument fails the cast, and null fails when unboxed into the primitive
        // field.
        job.flag = (Boolean) value;
        return job;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((SetFourthFlagJob) create(((Boolean) value).booleanValue(), (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean flag = this.flag;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // check the result handed over on resume
        ResultKt.throwOnFailure(result);

        // retry until the state update wins the compare-and-set
        while (true) {
            HomeUiState value = this.viewModel.stateFlow.getValue();
            // The third copy argument is the new flag, and every other value comes from the
            // snapshot just read. A lost race makes compareAndSet return false, and the next pass
            // copies the newer state.
            if (viewModel.stateFlow.compareAndSet(value, ((HomeUiState) value).copy(((HomeUiState) value).isLoading(), ((HomeUiState) value).isSyncing(), flag, ((HomeUiState) value).isSyncFeatureEnabled(), ((HomeUiState) value).isLoggedIn(), ((HomeUiState) value).getBooks(), ((HomeUiState) value).getError()))) {
                break;
            }
        }
        return Unit.INSTANCE;
    }
}

/*
 * Coroutine body that writes one boolean into the view model's HomeUiState, in the slot
 * isSyncFeatureEnabled fills, and keeps the other six fields. invoke uses create for a fresh job
 * holding the same view model and the flag from its argument, then runs invokeSuspend with Unit.
 * invokeSuspend loops read, copy and compareAndSet on stateFlow, so concurrent updates to other
 * fields are not overwritten.
 */
package home;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SetThirdFlagJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public boolean flag;
    public final HomeViewModel viewModel;

    public SetThirdFlagJob(HomeViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        SetThirdFlagJob job = new SetThirdFlagJob(viewModel, continuation);
        // Casting a non-Boolean fails, and a null argument fails when unboxed into the primitive
        // field.
        job.flag = (Boolean) value;
        return job;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((SetThirdFlagJob) create(((Boolean) value).booleanValue(), (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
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
            // The fourth copy argument takes the flag, and the rest come from the snapshot. A
            // failed compareAndSet means the state changed since the read, so the loop copies from
            // the fresher value.
            if (viewModel.stateFlow.compareAndSet(value, ((HomeUiState) value).copy(((HomeUiState) value).isLoading(), ((HomeUiState) value).isSyncing(), ((HomeUiState) value).isAcquiring(), flag, ((HomeUiState) value).isLoggedIn(), ((HomeUiState) value).getBooks(), ((HomeUiState) value).getError()))) {
                break;
            }
        }
        return Unit.INSTANCE;
    }
}

package fenbevik;

import flow.MutableStateFlow;
import runtime.Unit;
import functions.Function2;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;
import suspension.SuspendLambda;

/**
 * Writes the incoming boolean into the second flag slot, clearing the others and the selection.
 */
public final class FlagStateUpdater extends SuspendLambda implements Function2<Boolean, Continuation2<? super Unit>, Object> {
    public boolean enabled;
    public final FenbeVikViewModel model;

    public FlagStateUpdater(FenbeVikViewModel model, Continuation2 completion) {
        super(2, completion);
        this.model = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean flag = this.enabled;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(result);
        MutableStateFlow uiStateFlow = this.model.uiState;
        // Compare-and-set retry loop: a failed set rereads the state and copies again, so
        // concurrent changes are kept.
        while (true) {
            Object uiState = uiStateFlow.getValue();
            if (uiStateFlow.compareAndSet(uiState, FenbeVikUiState.copy(
                    (FenbeVikUiState) uiState,
                    false,
                    flag,
                    false,
                    false,
                    null,
                    123))) {
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        FlagStateUpdater updater = new FlagStateUpdater(this.model, completion);
        // A null value fails on unboxing.
        updater.enabled = ((Boolean) value).booleanValue();
        return updater;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        FlagStateUpdater updater = (FlagStateUpdater) create((Boolean) value, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }
}

package fenbevik;

import flow.MutableStateFlow;
import runtime.Unit;
import functions.Function2;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;
import suspension.SuspendLambda;

/**
 * Writes the incoming boolean into the UI state, clearing the other flags and the selection.
 */
public final class BooleanStateUpdater extends SuspendLambda implements Function2<Boolean, Continuation2<? super Unit>, Object> {
    public boolean enabled;
    public final FenbeVikViewModel model;

    public BooleanStateUpdater(FenbeVikViewModel viewModel, Continuation2 completion) {
        super(2, completion);
        this.model = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean flag = this.enabled;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(result);
        MutableStateFlow uiStateFlow = this.model.uiState;
        // Retries until compareAndSet succeeds, rebuilding from the latest state each time so
        // concurrent writes are not overwritten.
        while (true) {
            Object oldValue = uiStateFlow.getValue();
            if (uiStateFlow.compareAndSet(oldValue, FenbeVikUiState.copy(
                    (FenbeVikUiState) oldValue,
                    flag,
                    false,
                    false,
                    false,
                    null,
                    125))) {
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        BooleanStateUpdater updater = new BooleanStateUpdater(this.model, completion);
        // Unboxing throws if the value is null.
        updater.enabled = ((Boolean) value).booleanValue();
        return updater;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        BooleanStateUpdater updater = (BooleanStateUpdater) create((Boolean) value, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }
}

package fenbevik;

import flow.MutableStateFlow;
import runtime.IntentActionKey;
import runtime.Unit;
import functions.Function2;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;
import suspension.SuspendLambda;

import java.util.Set;

/**
 * Updates the UI state with a flag and selected ids taken from a pair.
 */
public final class TrialStateUpdater extends SuspendLambda implements Function2<IntentActionKey<Boolean, Set<Integer>>, Continuation2<? super Unit>, Object> {
    public Object flags;
    public final FenbeVikViewModel model;

    public TrialStateUpdater(FenbeVikViewModel viewModel, Continuation2 completion) {
        super(2, completion);
        this.model = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntentActionKey flagsAndIds = (IntentActionKey) this.flags;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(result);
        // Unboxing fails with NullPointerException if the first element is null.
        boolean flag = (Boolean) flagsAndIds.first;
        Set selectedIds = (Set) flagsAndIds.second;
        MutableStateFlow uiStateFlow = model.uiState;
        // Compare-and-set retry loop: if another writer changed the state between read and set,
        // the copy is rebuilt from the new value so no update is lost.
        while (true) {
            Object uiState = uiStateFlow.getValue();
            if (uiStateFlow.compareAndSet(uiState, FenbeVikUiState.copy(
                    (FenbeVikUiState) uiState,
                    false,
                    false,
                    flag,
                    false,
                    selectedIds,
                    55))) {
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        TrialStateUpdater updater = new TrialStateUpdater(model, completion);
        updater.flags = value;
        return updater;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // Runs the body once per call and always returns Unit.
        TrialStateUpdater updater = (TrialStateUpdater) create((IntentActionKey) value, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }
}

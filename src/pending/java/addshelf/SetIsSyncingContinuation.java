package addshelf;

import flow.MutableStateFlow;

/**
 * Sets only isSyncing in the view model's state and leaves the other three flags untouched.
 */
public final class SetIsSyncingContinuation extends internal.SuspendLambda implements functions.Function2 {
    public boolean newValue;
    public final TopAppBarViewModel viewModel;

    public SetIsSyncingContinuation(TopAppBarViewModel topAppBarViewModel, coroutines.Continuation continuation) {
        super(2, continuation);
        this.viewModel = topAppBarViewModel;
    }

    @Override
    public coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
        SetIsSyncingContinuation setIsSyncingContinuation = new SetIsSyncingContinuation(this.viewModel, continuation);
        // A non-Boolean value fails here with a ClassCastException.
        setIsSyncingContinuation.newValue = ((Boolean) value).booleanValue();
        return setIsSyncingContinuation;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        Boolean flag = (Boolean) value;
        flag.booleanValue();
        SetIsSyncingContinuation continuation = (SetIsSyncingContinuation) create(flag, (coroutines.Continuation) completion);
        base.Unit unit = base.Unit.INSTANCE;
        // Runs the update straight away; it never suspends, so Unit is returned.
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        intrinsics.CoroutineSingletons coroutineSingletons = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.Coroutines.throwOnFailure(result);
        boolean newValue = this.newValue;
        MutableStateFlow mutableStateFlow = viewModel.uiState;
        // Retry until the update wins the compare-and-set.
        Object value;
        do {
            value = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(value, AddShelfUiState.copy$default((AddShelfUiState) value, newValue, false, false, false, 14)));
        return base.Unit.INSTANCE;
    }
}

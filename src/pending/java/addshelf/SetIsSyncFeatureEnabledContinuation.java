package addshelf;

import flow.MutableStateFlow;

/**
 * Sets only isSyncFeatureEnabled in the view model's state and leaves the other three flags
 * untouched.
 */
public final class SetIsSyncFeatureEnabledContinuation extends internal.SuspendLambda implements functions.Function2 {
    public boolean newValue;
    public final TopAppBarViewModel viewModel;

    public SetIsSyncFeatureEnabledContinuation(TopAppBarViewModel topAppBarViewModel, coroutines.Continuation continuation) {
        super(2, continuation);
        this.viewModel = topAppBarViewModel;
    }

    @Override
    public coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
        SetIsSyncFeatureEnabledContinuation setIsSyncFeatureEnabledContinuation = new SetIsSyncFeatureEnabledContinuation(this.viewModel, continuation);
        // A non-Boolean value fails here with a ClassCastException.
        setIsSyncFeatureEnabledContinuation.newValue = ((Boolean) value).booleanValue();
        return setIsSyncFeatureEnabledContinuation;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        Boolean flag = (Boolean) value;
        flag.booleanValue();
        SetIsSyncFeatureEnabledContinuation continuation = (SetIsSyncFeatureEnabledContinuation) create(flag, (coroutines.Continuation) completion);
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
        } while (!mutableStateFlow.compareAndSet(value, AddShelfUiState.copy$default((AddShelfUiState) value, false, false, newValue, false, 11)));
        return base.Unit.INSTANCE;
    }
}

package addshelf;

import flow.MutableStateFlow;

/**
 * Sets only isAcquiring in the view model's state and leaves the other three flags untouched.
 */
public final class SetIsAcquiringContinuation extends internal.SuspendLambda implements functions.Function2 {
    public boolean newValue;
    public final TopAppBarViewModel viewModel;

    public SetIsAcquiringContinuation(TopAppBarViewModel topAppBarViewModel, coroutines.Continuation continuation) {
        super(2, continuation);
        this.viewModel = topAppBarViewModel;
    }

    @Override
    public coroutines.Continuation create(Object value, coroutines.Continuation continuation) {
        SetIsAcquiringContinuation setIsAcquiringContinuation = new SetIsAcquiringContinuation(this.viewModel, continuation);
        // A non-Boolean value fails here with a ClassCastException.
        setIsAcquiringContinuation.newValue = ((Boolean) value).booleanValue();
        return setIsAcquiringContinuation;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        Boolean flag = (Boolean) value;
        flag.booleanValue();
        SetIsAcquiringContinuation continuation = (SetIsAcquiringContinuation) create(flag, (coroutines.Continuation) completion);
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
        } while (!mutableStateFlow.compareAndSet(value, AddShelfUiState.copy$default((AddShelfUiState) value, false, newValue, false, false, 13)));
        return base.Unit.INSTANCE;
    }
}

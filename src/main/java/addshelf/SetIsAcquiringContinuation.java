/*
 * Coroutine body that sets isAcquiring in the view model's shared uiState flow: invoke stores the
 * Boolean in a fresh copy via create, then that copy's invokeSuspend replaces the flag atomically
 * and returns Unit without suspending.
 */
package addshelf;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class SetIsAcquiringContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Filled in by create from the invoke argument and read by invokeSuspend, so an instance made
     * only by the constructor writes false.
     */
    public boolean newValue;
    public final TopAppBarViewModel viewModel;

    public SetIsAcquiringContinuation(TopAppBarViewModel topAppBarViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.viewModel = topAppBarViewModel;
    }

    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // viewModel is shared with the new copy, so every copy updates the same uiState flow.
        SetIsAcquiringContinuation setIsAcquiringContinuation = new SetIsAcquiringContinuation(this.viewModel, continuation);
        setIsAcquiringContinuation.newValue = ((Boolean) value).booleanValue();
        return setIsAcquiringContinuation;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        Boolean flag = (Boolean) value;
        flag.booleanValue();
        SetIsAcquiringContinuation continuation = (SetIsAcquiringContinuation) create(flag, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        boolean newValue = this.newValue;
        MutableStateFlow mutableStateFlow = viewModel.uiState;
        // Retry until the update wins the compare-and-set.
        Object value;
        // Mask 13 (1 + 4 + 8) keeps isSyncing, isSyncFeatureEnabled and isLoggedIn from the value
        // just read, so only isAcquiring changes and the false placeholders for the kept fields
        // are ignored.
        do {
            value = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(value, AddShelfUiState.copy$default((AddShelfUiState) value, false, newValue, false, false, 13)));
        return kotlin.Unit.INSTANCE;
    }
}

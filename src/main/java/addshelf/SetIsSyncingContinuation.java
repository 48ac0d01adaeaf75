/*
 * Coroutine body that sets isSyncing in the view model's uiState flow: invoke routes the Boolean
 * through create into a new instance, and that instance's invokeSuspend performs a compare-and-set
 * update and returns Unit without suspending.
 */
package addshelf;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class SetIsSyncingContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public boolean newValue;
    /**
     * Held by reference and passed to each copy made in create, so all of them update the same
     * flow.
     */
    public final TopAppBarViewModel viewModel;

    public SetIsSyncingContinuation(TopAppBarViewModel topAppBarViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.viewModel = topAppBarViewModel;
    }

    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        SetIsSyncingContinuation setIsSyncingContinuation = new SetIsSyncingContinuation(this.viewModel, continuation);
        setIsSyncingContinuation.newValue = ((Boolean) value).booleanValue();
        return setIsSyncingContinuation;
    }

    @Override
    public Object invoke(Object value, Object completion) {
        Boolean flag = (Boolean) value;
        flag.booleanValue();
        SetIsSyncingContinuation continuation = (SetIsSyncingContinuation) create(flag, (kotlin.coroutines.Continuation) completion);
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
        // Mask 14 (2 + 4 + 8) keeps isAcquiring, isSyncFeatureEnabled and isLoggedIn, so newValue
        // in the first position is the only argument used; if another writer changes uiState
        // between the read and compareAndSet, the loop reads again.
        do {
            value = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(value, AddShelfUiState.copy$default((AddShelfUiState) value, newValue, false, false, false, 14)));
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * Sets the isSyncing field of the shelf view model's UserShelfUiState to a given Boolean while
 * keeping every other field. create unboxes the incoming Boolean into flag on a new instance, and
 * invoke runs that instance and returns what invokeSuspend gives back. invokeSuspend replaces the
 * state through a compareAndSet loop on the view model's MutableStateFlow.
 */
package shelf.ui;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;


/**
 * 画面状態の1番目のフラグを更新します
 */
public final class SetFirstFlagUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean flag;
    public final ShelfViewModel viewModel;

    public SetFirstFlagUpdate(ShelfViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        SetFirstFlagUpdate setFirstFlagUpdate = new SetFirstFlagUpdate(viewModel, continuation);
        setFirstFlagUpdate.flag = ((Boolean) value).booleanValue();
        return setFirstFlagUpdate;
    }

    @Override
    public final Object invoke(Object arg, Object completion) {
        return ((SetFirstFlagUpdate) create(Boolean.valueOf(((Boolean) arg).booleanValue()), (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Read once before the loop, so every retry writes the same value.
        boolean flag = this.flag;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        MutableStateFlow mutableStateFlow = this.viewModel.getState();
        Object value;
        do {
            // A concurrent writer that changes the state after getValue makes compareAndSet fail.
            // The next pass then starts from that newer state, so the other writer's fields
            // survive.
            value = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(value, ((UserShelfUiState) value).copy(((UserShelfUiState) value).isLoading(), flag, ((UserShelfUiState) value).isAcquiring(), ((UserShelfUiState) value).isSyncFeatureEnabled(), ((UserShelfUiState) value).isLoggedIn(), ((UserShelfUiState) value).isEditMode(), ((UserShelfUiState) value).getCanArrange(), ((UserShelfUiState) value).getSelectedBookIds())));
        return Unit.INSTANCE;
    }
}

/*
 * Copies an edit-mode flag and a selected-ID set, received together as a Pair, into the shelf view
 * model's UserShelfUiState. create stores the Pair in data on a new instance, and invoke runs that
 * instance and returns Unit. invokeSuspend unpacks the Pair and swaps in a new state with a
 * compareAndSet loop on the view model's MutableStateFlow.
 */
package shelf.ui;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Pair;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;


import java.util.Set;

/**
 * 受け取ったフラグとセットで画面状態を更新します
 */
public final class ApplySelectionUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create and read by invokeSuspend, which expects a Pair of a Boolean and a Set; the
     * casts throw otherwise.
     */
    public Object data;
    public final ShelfViewModel viewModel;

    public ApplySelectionUpdate(ShelfViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ApplySelectionUpdate applySelectionUpdate = new ApplySelectionUpdate(viewModel, continuation);
        applySelectionUpdate.data = value;
        return applySelectionUpdate;
    }

    @Override
    public final Object invoke(Object arg, Object completion) {
        ApplySelectionUpdate applySelectionUpdate = (ApplySelectionUpdate) create((Pair) arg, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        applySelectionUpdate.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Pair selection = (Pair) this.data;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        boolean booleanValue = ((Boolean) selection.getFirst()).booleanValue();
        Set set = (Set) selection.getSecond();
        MutableStateFlow mutableStateFlow = this.viewModel.getState();
        Object value;
        // 競合した場合は成功するまで再試行します
        do {
            // Each pass rereads the state and builds a copy that keeps every field except two:
            // isEditMode, taken from the Pair's first element, and the selected book IDs, replaced
            // by its Set.
            value = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(value, ((UserShelfUiState) value).copy(((UserShelfUiState) value).isLoading(), ((UserShelfUiState) value).isSyncing(), ((UserShelfUiState) value).isAcquiring(), ((UserShelfUiState) value).isSyncFeatureEnabled(), ((UserShelfUiState) value).isLoggedIn(), booleanValue, ((UserShelfUiState) value).getCanArrange(), set)));
        return Unit.INSTANCE;
    }
}

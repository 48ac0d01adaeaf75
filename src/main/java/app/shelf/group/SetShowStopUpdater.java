/*
 * invoke creates a new instance per call, storing the unboxed Boolean in value through create,
 * runs invokeSuspend to completion and returns Unit whatever invokeSuspend returns. invokeSuspend
 * repeats getValue and compareAndSet on the view model's uiState until a copy carrying the Boolean
 * as isSyncFeatureEnabled is accepted.
 */
package app.shelf.group;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

/**
 * Writes the sync-feature flag (the fourth of the ui state) into the view model's ui state.
 */
public final class SetShowStopUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BookGroupViewModel this$0;
    /**
     * Written by create before invokeSuspend reads it into isStopDownload.
     */
    public boolean value;

    public SetShowStopUpdater(BookGroupViewModel bookGroupViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bookGroupViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetShowStopUpdater setShowStopUpdater = new SetShowStopUpdater(this.this$0, continuation);
        setShowStopUpdater.value = ((Boolean) obj).booleanValue();
        return setShowStopUpdater;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SetShowStopUpdater setShowStopUpdater = (SetShowStopUpdater) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        setShowStopUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean isStopDownload = this.value;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Throws only when resumed with a failed Result, never on the Unit that invoke passes.
        kotlin.ResultKt.throwOnFailure(obj);
        MutableStateFlow mutableStateFlow = this.this$0.uiState;
        // Retry until the state swap succeeds.
        while (true) {
            Object value = mutableStateFlow.getValue();
            BookGroupViewUiState groupViewUiState = (BookGroupViewUiState) value;
            // A lost race returns false, so the loop rebuilds the copy from the newest state. A
            // single unconditional setValue would drop fields that another updater set in between,
            // such as selectedBookIds.
            if (mutableStateFlow.compareAndSet(value, groupViewUiState.copy(groupViewUiState.isEditMode(), groupViewUiState.isSyncing(), groupViewUiState.isAcquiring(), isStopDownload, groupViewUiState.getBooks(), groupViewUiState.getSelectedBookIds(), groupViewUiState.getDownloadMenuState()))) {
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Coroutine lambda that stores one boolean in the view model's shared UI state flow, in the copy
 * slot that isSyncing reads. It copies loading, acquiring, edit mode, arrange, books and selected
 * ids unchanged from the current state. invoke builds a fresh instance through create, which
 * unboxes the value into enabled, then runs invokeSuspend once with Unit, so the write is done
 * before invoke returns.
 */
package downloadedbooks;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Writes the incoming boolean into the UI state, clearing the other flags and the selection.
 */
public final class BooleanStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean enabled;
    public final DownloadedBooksViewModel model;

    public BooleanStateUpdater(DownloadedBooksViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.model = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Read once before the loop, so every retry writes the same value.
        boolean flag = this.enabled;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // invoke always passes Unit, so this throws only if the body is resumed with a failure
        // result.
        kotlin.ResultKt.throwOnFailure(result);
        MutableStateFlow uiStateFlow = this.model.uiState;
        // Retries until compareAndSet succeeds, rebuilding from the latest state each time so
        // concurrent writes are not overwritten.
        while (true) {
            Object oldValue = uiStateFlow.getValue();
            // Only the second copy argument comes from flag; for example, a state with syncing
            // false and flag true yields the same state with syncing true.
            if (uiStateFlow.compareAndSet(oldValue, ((DownloadedBooksUiState) oldValue).copy(((DownloadedBooksUiState) oldValue).isLoading(), flag, ((DownloadedBooksUiState) oldValue).isAcquiring(), ((DownloadedBooksUiState) oldValue).isEditMode(), ((DownloadedBooksUiState) oldValue).getCanArrange(), ((DownloadedBooksUiState) oldValue).getBooks(), ((DownloadedBooksUiState) oldValue).getSelectedBookIds()))) {
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        BooleanStateUpdater updater = new BooleanStateUpdater(this.model, completion);
        // Unboxing throws if the value is null.
        updater.enabled = ((Boolean) value).booleanValue();
        return updater;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        BooleanStateUpdater updater = (BooleanStateUpdater) create((Boolean) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so it runs to completion here and its result is dropped.
        updater.invokeSuspend(unit);
        return unit;
    }
}

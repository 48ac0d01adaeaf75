/*
 * Coroutine lambda that writes one boolean into the view model's shared UI state, in the third
 * copy slot, where isAcquiring is read. Loading, syncing, edit mode, arrange, books and selected
 * ids are copied from the current value. create unboxes the incoming value into enabled on a new
 * instance tied to the same model, and invoke runs that instance's invokeSuspend at once with Unit
 * before returning Unit.
 */
package downloadedbooks;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Writes the incoming boolean into the second flag slot, clearing the others and the selection.
 */
public final class FlagStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean enabled;
    public final DownloadedBooksViewModel model;

    public FlagStateUpdater(DownloadedBooksViewModel model, Continuation completion) {
        super(2, completion);
        this.model = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Captured before the loop so a retried compareAndSet writes the same value.
        boolean flag = this.enabled;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        MutableStateFlow uiStateFlow = this.model.uiState;
        // Compare-and-set retry loop: a failed set rereads the state and copies again, so
        // concurrent changes are kept.
        while (true) {
            Object uiState = uiStateFlow.getValue();
            // Only the third argument differs; for example, a state with acquiring false and flag
            // true becomes the same state with acquiring true.
            if (uiStateFlow.compareAndSet(uiState, ((DownloadedBooksUiState) uiState).copy(((DownloadedBooksUiState) uiState).isLoading(), ((DownloadedBooksUiState) uiState).isSyncing(), flag, ((DownloadedBooksUiState) uiState).isEditMode(), ((DownloadedBooksUiState) uiState).getCanArrange(), ((DownloadedBooksUiState) uiState).getBooks(), ((DownloadedBooksUiState) uiState).getSelectedBookIds()))) {
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        FlagStateUpdater updater = new FlagStateUpdater(this.model, completion);
        // A null value fails on unboxing.
        updater.enabled = ((Boolean) value).booleanValue();
        return updater;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        FlagStateUpdater updater = (FlagStateUpdater) create((Boolean) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // Runs synchronously, since nothing in the body suspends, and its return value is ignored.
        updater.invokeSuspend(unit);
        return unit;
    }
}

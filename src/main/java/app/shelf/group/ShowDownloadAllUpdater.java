/*
 * Takes a DownloadMenuUiState and swaps it into the view model's uiState without suspending.
 * invoke casts its argument and builds a new instance through create, which keeps the value
 * untyped. invokeSuspend then loops over getValue and compareAndSet until the copy is accepted,
 * and invoke returns Unit.
 */
package app.shelf.group;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

/**
 * Writes the emitted DownloadMenuUiState into the view model's ui state.
 */
public final class ShowDownloadAllUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BookGroupViewModel this$0;
    /**
     * Holds the menu state passed to create; it is read once at the start of invokeSuspend.
     */
    public Object value;

    public ShowDownloadAllUpdater(BookGroupViewModel bookGroupViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bookGroupViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ShowDownloadAllUpdater showDownloadAllUpdater = new ShowDownloadAllUpdater(this.this$0, continuation);
        showDownloadAllUpdater.value = obj;
        return showDownloadAllUpdater;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The cast fails fast with ClassCastException for any argument that is not a
        // DownloadMenuUiState; create alone would accept it.
        ShowDownloadAllUpdater showDownloadAllUpdater = (ShowDownloadAllUpdater) create((DownloadMenuUiState) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        showDownloadAllUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DownloadMenuUiState downloadMode = (DownloadMenuUiState) this.value;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows only when resumed with a failed Result; invoke passes Unit.
        kotlin.ResultKt.throwOnFailure(obj);
        MutableStateFlow mutableStateFlow = this.this$0.uiState;
        // Retry until the state swap succeeds.
        while (true) {
            // Read fresh on every pass, so a retry after a failed swap starts from the latest
            // state rather than a stale one.
            Object value = mutableStateFlow.getValue();
            BookGroupViewUiState groupViewUiState = (BookGroupViewUiState) value;
            // Only the download menu state is replaced; every other field is copied as it is.
            if (mutableStateFlow.compareAndSet(value, groupViewUiState.copy(groupViewUiState.isEditMode(), groupViewUiState.isSyncing(), groupViewUiState.isAcquiring(), groupViewUiState.isSyncFeatureEnabled(), groupViewUiState.getBooks(), groupViewUiState.getSelectedBookIds(), downloadMode))) {
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Suspend lambda that takes a Pair of a Boolean and a Set and writes both into the view model's
 * DownloadedBooksUiState flow. invoke makes a fresh instance holding the pair in flags and runs
 * its body at once. The body reads the current state and builds a copy with only the fourth field
 * and the selected set replaced. It retries compareAndSet until no other writer has changed the
 * value in between.
 */
package downloadedbooks;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.Set;

public final class TrialStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object flags;
    public final DownloadedBooksViewModel model;

    public TrialStateUpdater(DownloadedBooksViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.model = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Pair flagsAndIds = (Pair) this.flags;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        // Unboxing throws NullPointerException if the pair's first value is null.
        boolean flag = (Boolean) flagsAndIds.getFirst();
        Set selectedIds = (Set) flagsAndIds.getSecond();
        MutableStateFlow uiStateFlow = model.uiState;
        // The loop ends only after a successful swap. A failed compareAndSet means another update
        // landed, so the copy is rebuilt from the newer value instead of overwriting it.
        while (true) {
            Object uiState = uiStateFlow.getValue();
            // Loading, syncing, acquiring, canArrange and books are carried over from the state
            // read just above.
            if (uiStateFlow.compareAndSet(uiState, ((DownloadedBooksUiState) uiState).copy(((DownloadedBooksUiState) uiState).isLoading(), ((DownloadedBooksUiState) uiState).isSyncing(), ((DownloadedBooksUiState) uiState).isAcquiring(), flag, ((DownloadedBooksUiState) uiState).getCanArrange(), ((DownloadedBooksUiState) uiState).getBooks(), selectedIds))) {
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        TrialStateUpdater updater = new TrialStateUpdater(model, completion);
        updater.flags = value;
        return updater;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        TrialStateUpdater updater = (TrialStateUpdater) create((Pair) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }
}

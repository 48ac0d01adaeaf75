/*
 * Takes a Pair of a Boolean and a Set and writes both into the view model's uiState in one swap,
 * so edit mode and selection change together. invoke casts its argument to Pair, create stores it
 * in value untyped, and invokeSuspend unpacks it before the compare-and-set loop.
 */
package app.shelf.group;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Pair;
import kotlin.Unit;

import java.util.Set;

/**
 * Writes the edit-mode flag and the selected ids carried by a Pair into the ui state.
 */
public final class SetStopDownloadUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BookGroupViewModel this$0;
    public Object value;

    public SetStopDownloadUpdater(BookGroupViewModel bookGroupViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bookGroupViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetStopDownloadUpdater setStopDownloadUpdater = new SetStopDownloadUpdater(this.this$0, continuation);
        setStopDownloadUpdater.value = obj;
        return setStopDownloadUpdater;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SetStopDownloadUpdater setStopDownloadUpdater = (SetStopDownloadUpdater) create((Pair) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        setStopDownloadUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // If the first component is not a Boolean or the second is not a Set, unpacking below
        // throws ClassCastException.
        Pair actionKey = (Pair) this.value;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows only a failed Result.
        kotlin.ResultKt.throwOnFailure(obj);
        boolean booleanValue = ((Boolean) actionKey.getFirst()).booleanValue();
        Set set = (Set) actionKey.getSecond();
        MutableStateFlow mutableStateFlow = this.this$0.uiState;
        // Retry until the state swap succeeds.
        while (true) {
            Object value = mutableStateFlow.getValue();
            BookGroupViewUiState groupViewUiState = (BookGroupViewUiState) value;
            // Example: Pair(true, {3, 7}) yields isEditMode true and selectedBookIds {3, 7}, with
            // the other five fields copied from the state read. A failed swap means a newer state
            // exists, which is reread rather than overwritten.
            if (mutableStateFlow.compareAndSet(value, groupViewUiState.copy(booleanValue, groupViewUiState.isSyncing(), groupViewUiState.isAcquiring(), groupViewUiState.isSyncFeatureEnabled(), groupViewUiState.getBooks(), set, groupViewUiState.getDownloadMenuState()))) {
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * A two-argument suspend function that takes a Kotlin Pair of a Boolean and a Set. It writes them
 * into the owner's ui state, in one atomic step, as the sixth and eighth arguments of
 * DefaultShelfUiState.copy, the slots read from isEditMode and getSelectedBookIds. invoke stores
 * the pair on a fresh instance via create and runs invokeSuspend, which unpacks it.
 */
package bookshelf;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.Set;

public final class ShelfSelectionUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Kept untyped and cast to Pair only in invokeSuspend. A non-Pair input fails earlier, at the
     * cast in invoke.
     */
    public Object input;
    public final ShelfViewModel owner;

    public ShelfSelectionUpdater(ShelfViewModel shelfViewModel, Continuation continuation) {
        super(2, continuation);
        this.owner = shelfViewModel;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        ShelfSelectionUpdater selectionUpdater = new ShelfSelectionUpdater(this.owner, continuation);
        selectionUpdater.input = object;
        return selectionUpdater;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        ShelfSelectionUpdater selectionUpdater = (ShelfSelectionUpdater)this.create((Pair) object, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        selectionUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        Pair pair = (Pair) this.input;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object);
        // For example, Pair(true, {3, 5}) sets the sixth slot to true and the selection to {3, 5}.
        // A null first element fails on unboxing.
        boolean bl = (Boolean)pair.getFirst();
        Set set = (Set)pair.getSecond();
        Object current;
        DefaultShelfUiState state;
        MutableStateFlow mutableStateFlow = this.owner.getUiState();
        // Both values go in through the same compareAndSet, so readers never see one changed
        // without the other.
        do {
            current = mutableStateFlow.getValue();
            state = (DefaultShelfUiState)current;
        } while (!mutableStateFlow.compareAndSet(current, state.copy(state.isLoading(), state.isSyncing(), state.isAcquiring(), state.isSyncFeatureEnabled(), state.isLoggedIn(), bl, state.getCanArrange(), (Set)set, state.getCanMoveBooks())));
        return Unit.INSTANCE;
    }
}

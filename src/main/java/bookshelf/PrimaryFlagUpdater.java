/*
 * A two-argument suspend function that stores a boolean in the owner's ui state as the second
 * argument of DefaultShelfUiState.copy, the slot read from isSyncing, and copies all other fields
 * from the current state. invoke routes the flag through create into a fresh instance, calls
 * invokeSuspend, discards its result and returns Unit.
 */
package bookshelf;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class PrimaryFlagUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean flag;
    public final ShelfViewModel owner;

    public PrimaryFlagUpdater(ShelfViewModel shelfViewModel, Continuation continuation) {
        super(2, continuation);
        this.owner = shelfViewModel;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        PrimaryFlagUpdater primaryFlagUpdater = new PrimaryFlagUpdater(this.owner, continuation);
        // Unboxing fails with NullPointerException on null and with ClassCastException on a
        // non-Boolean argument.
        primaryFlagUpdater.flag = (Boolean)object;
        return primaryFlagUpdater;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        boolean bl = (Boolean)object;
        PrimaryFlagUpdater selectionUpdater = (PrimaryFlagUpdater)this.create(bl, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        selectionUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        boolean bl = this.flag;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object);
        Object current;
        MutableStateFlow mutableStateFlow = this.owner.getUiState();
        // Retries until compareAndSet succeeds against the value just read. A concurrent change to
        // another field, such as the selected ids, is then rebuilt into the copy instead of lost.
        do {
            current = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(current, ((DefaultShelfUiState)current).copy(((DefaultShelfUiState)current).isLoading(), bl, ((DefaultShelfUiState)current).isAcquiring(), ((DefaultShelfUiState)current).isSyncFeatureEnabled(), ((DefaultShelfUiState)current).isLoggedIn(), ((DefaultShelfUiState)current).isEditMode(), ((DefaultShelfUiState)current).getCanArrange(), ((DefaultShelfUiState)current).getSelectedBookIds(), ((DefaultShelfUiState)current).getCanMoveBooks())));
        return Unit.INSTANCE;
    }
}

package bookshelf;

import B8.Function2;
import P8.MutableStateFlow;
import o8.Pair;
import o8.Unit;
import s8.Continuation;
import t8.CoroutineSingletons;
import u8.SuspendLambda;

import java.util.Set;

public final class ShelfSelectionUpdater extends SuspendLambda implements Function2 {
    /**
     * Holds the Pair of flag and id set handed to create; read back in invokeSuspend.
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
        // Runs the body at once and ignores its result, so callers always get Unit back.
        ShelfSelectionUpdater selectionUpdater = (ShelfSelectionUpdater)this.create((Pair) object, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        selectionUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        Pair pair = (Pair) this.input;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(object);
        boolean bl = (Boolean)pair.first;
        Set set = (Set)pair.second;
        Object current;
        MutableStateFlow mutableStateFlow = this.owner.uiState;
        // Compare-and-set loop: if another writer changes the state between read and write, it
        // rereads and rebuilds the copy, so no update is lost.
        do {
            current = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(current, DefaultShelfUiState.copy((DefaultShelfUiState)current, false, false, false, false, (boolean)bl, false, (Set)set, (boolean)false, (int)351)));
        return Unit.INSTANCE;
    }
}

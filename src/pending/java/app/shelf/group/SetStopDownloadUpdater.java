package app.shelf.group;

import continuations.SuspendLambda;
import coroutine.Continuation;
import flow.MutableStateFlow;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lang.IntentActionKey;
import lang.Unit;

import java.util.Set;

/**
 * Writes the flag and the set carried by an IntentActionKey into the ui state.
 */
public final class SetStopDownloadUpdater extends SuspendLambda implements Function2 {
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
        // Runs the body at once and always returns Unit.
        SetStopDownloadUpdater setStopDownloadUpdater = (SetStopDownloadUpdater) create((IntentActionKey) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        setStopDownloadUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntentActionKey actionKey = (IntentActionKey) this.value;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.bumptech.glide.d_2.M(obj);
        // first must be a Boolean and second a Set. Any other types throw ClassCastException.
        boolean booleanValue = ((Boolean) actionKey.first).booleanValue();
        Set set = (Set) actionKey.second;
        MutableStateFlow mutableStateFlow = this.this$0.uiState;
        // Retry until the state swap succeeds.
        while (true) {
            Object value = mutableStateFlow.getValue();
            GroupViewUiState groupViewUiState = (GroupViewUiState) value;
            // Both the flag and the set go into the same copy, so they change in one atomic swap.
            if (mutableStateFlow.compareAndSet(value, GroupViewUiState.copy(groupViewUiState, booleanValue, false, false, false, null, set, null, 94))) {
                return Unit.INSTANCE;
            }
        }
    }
}

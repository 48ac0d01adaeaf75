/*
 * A suspend lambda that, given a CoroutineScope, launches a ShelfStateCollector for the
 * GroupViewSyncFragment as a child of that scope and returns Unit at once without awaiting it.
 * invoke makes a new instance per call through create, so each call starts one more child
 * coroutine.
 */
package app.shelf.group;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class StopDownloadCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GroupViewSyncFragment this$0;
    public Object value;

    public StopDownloadCollector(GroupViewSyncFragment groupViewSyncFragment, Continuation continuation) {
        super(2, continuation);
        this.this$0 = groupViewSyncFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StopDownloadCollector stopDownloadCollector = new StopDownloadCollector(this.this$0, continuation);
        stopDownloadCollector.value = obj;
        return stopDownloadCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A non-CoroutineScope argument fails here with ClassCastException.
        StopDownloadCollector stopDownloadCollector = (StopDownloadCollector) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        stopDownloadCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Set by create from the invoke argument.
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // EmptyCoroutineContext leaves the scope's context as is, and DEFAULT starts the child
        // immediately. Cancelling the scope cancels the ShelfStateCollector too.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShelfStateCollector(this.this$0, null));
        return Unit.INSTANCE;
    }
}

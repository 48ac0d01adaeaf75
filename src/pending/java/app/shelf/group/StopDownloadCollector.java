package app.shelf.group;

import continuations.SuspendLambda;
import coroutine.Continuation;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lang.Unit;
import scope.CoroutineScope;
import scope.CoroutineUtils;

/**
 * Starts a ShelfStateCollector in the given scope.
 */
public final class StopDownloadCollector extends SuspendLambda implements Function2 {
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
        // The body runs synchronously and the call always returns Unit.
        StopDownloadCollector stopDownloadCollector = (StopDownloadCollector) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        stopDownloadCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // This must run before the launch.
        com.bumptech.glide.d_2.M(obj);
        // The launch does not wait for the job, so this lambda finishes at once while the job runs
        // on in the scope.
        CoroutineUtils.launch(coroutineScope, null, null, new ShelfStateCollector(this.this$0, null), 3);
        return Unit.INSTANCE;
    }
}

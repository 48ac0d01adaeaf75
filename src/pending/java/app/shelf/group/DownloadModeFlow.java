/*
 * A Flow that wraps another Flow and, on collect, collects the upstream through a new
 * SettingsEmitter wrapping the downstream collector. The field set at construction selects the
 * emitter's integer: 0 gives 0, 1 gives 1, 2 gives 4, and any other value gives 7. Each collect
 * call runs the upstream's collect again.
 */
package app.shelf.group;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class DownloadModeFlow implements Flow {
    public final int field;
    public final Flow this$0;

    public DownloadModeFlow(Flow flow, int i) {
        this.field = i;
        this.this$0 = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object objCollect;
        // Each variant forwards through an emitter of a different kind.
        switch (this.field) {
            case 0:
                objCollect = this.this$0.collect(new SettingsEmitter(flowCollector, 0), continuation);
                // When the upstream completes without suspending, Unit is returned. Otherwise the
                // COROUTINE_SUSPENDED marker is passed up so the caller suspends too.
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
            case 1:
                objCollect = this.this$0.collect(new SettingsEmitter(flowCollector, 1), continuation);
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
            case 2:
                objCollect = this.this$0.collect(new SettingsEmitter(flowCollector, 4), continuation);
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
            default:
                objCollect = this.this$0.collect(new SettingsEmitter(flowCollector, 7), continuation);
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
        }

        // Only reached after a suspension, so this is the COROUTINE_SUSPENDED marker.
        return objCollect;
    }
}

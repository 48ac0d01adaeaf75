/*
 * Forwards a state flow's values to a downstream collector by wrapping that collector in a
 * SettingsEmitter whose kind comes from classId, so one class serves four variants. All collection
 * work is delegated to the wrapped flow, and the outcome is reduced to either Unit or the
 * suspension marker.
 */
package app.shelf.group;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

/**
 * Wraps a MutableStateFlow and forwards its values through a SettingsEmitter, whose kind is chosen
 * by classId.
 */
public final class DownloadModeAction implements Flow {
    /**
     * Selects the emitter kind: 0 maps to 2, 1 to 6 and 2 to 9.
     */
    public final int classId;
    public final MutableStateFlow $this_unsafeFlow;

    public DownloadModeAction(MutableStateFlow flow, int i) {
        this.classId = i;
        this.$this_unsafeFlow = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object objCollect;
        // Each variant forwards through an emitter of a different kind.
        switch (this.classId) {
            case 0:
                // A new emitter is built on each collect call, so several collectors share the one
                // flow but never share an emitter.
                objCollect = this.$this_unsafeFlow.collect(new SettingsEmitter(flowCollector, 2), continuation);
                // Completion collapses to Unit. Only the suspended marker is passed back to the
                // caller.
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
            case 1:
                objCollect = this.$this_unsafeFlow.collect(new SettingsEmitter(flowCollector, 6), continuation);
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
            case 2:
                objCollect = this.$this_unsafeFlow.collect(new SettingsEmitter(flowCollector, 9), continuation);
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
            // Any other value, negative ones included, lands here, so classId 5 gets emitter kind
            // 10.
            default:
                objCollect = this.$this_unsafeFlow.collect(new SettingsEmitter(flowCollector, 10), continuation);
                if (objCollect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
        }

        return objCollect;
    }
}

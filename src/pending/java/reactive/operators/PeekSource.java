/*
 * Flowable that subscribes source through one kind-0 GuardedObserver per subscriber. That observer
 * runs completeAction before forwarding completion, and hands each error to errorConsumer before
 * forwarding it.
 */
package reactive.operators;

import rxcore.Flowable;
import rxcore.Subscriber;
import app.util.functional.ProtoListener;
import app.util.functional.ValueConsumer;

public final class PeekSource extends Flowable {
    public final ProtoListener completeAction;
    public final ValueConsumer errorConsumer;
    public final Flowable source;

    public PeekSource(Flowable source, ValueConsumer errorConsumer, ProtoListener completeAction) {
        this.source = source;
        this.errorConsumer = errorConsumer;
        this.completeAction = completeAction;
    }

    @Override
    public final void subscribeActual(Subscriber subscriber) {
        GuardedObserver guardedObserver = new GuardedObserver(this, subscriber);
        this.source.subscribe(guardedObserver);
    }
}

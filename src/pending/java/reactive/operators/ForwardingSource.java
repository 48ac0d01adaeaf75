/*
 * Forwards each subscription to a PeekSource. In kind 0 the source is subscribed at once on the
 * calling thread, through a wrapper built around this and the subscriber. In kind 1 the subscriber
 * first gets a DisposableSlot, and the source is then subscribed from a task handed to the
 * scheduler.
 */
package reactive.operators;

import app.work2.DependencyHelper;
import rxcore.Flowable;
import rxcore.Subscriber;
import rxdisposables.DisposableSlot;
import scheduling.Scheduler;

public final class ForwardingSource extends Flowable {
    public final int kind;
    public final PeekSource source;
    /**
     * Null in kind 0, and only read on the kind 1 path.
     */
    public final Scheduler scheduler;

    public ForwardingSource(PeekSource source) {
        super();
        this.kind = 0;
        this.source = source;
        this.scheduler = null;
    }

    public ForwardingSource(PeekSource source, Scheduler scheduler) {
        super();
        this.kind = 1;
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public final void subscribeActual(Subscriber subscriber) {
        // Kind 0 comes from the one-argument constructor, kind 1 from the one taking a Scheduler.
        switch (this.kind) {
            case 0: {
                io.grpc.okhttp.internal.e_2 forwarder = new io.grpc.okhttp.internal.e_2(7, this, subscriber);
                this.source.subscribe(forwarder);
                return;
            }
            default: {
                DisposableSlot disposableSlot = new DisposableSlot(1);
                // Downstream holds the slot before upstream is subscribed, so it can cancel before
                // any signal arrives.
                subscriber.onSubscribe(disposableSlot);
                DependencyHelper dependencyHelper = new DependencyHelper(this, subscriber, disposableSlot);
                // The lambda runs when the scheduler runs the task, so this method can return
                // before the source has seen dependencyHelper.
                this.scheduler.scheduleDirect(() -> this.source.subscribe(dependencyHelper));
                return;
            }
        }
    }
}

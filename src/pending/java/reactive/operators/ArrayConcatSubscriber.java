package reactive.operators;

import rxcore.Flowable;
import rxcore.Subscriber;
import rxdisposables.Disposable;
import rxdisposables.DisposableSlot;
import rxhelpers.DisposableHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The inherited int counts pending drain requests. Only the caller that raises it from zero runs
 * the loop, so completions during a synchronous subscribe loop here instead of recursing.
 */
public final class ArrayConcatSubscriber extends AtomicInteger implements Subscriber {
    public final Subscriber downstream;
    public final Flowable[] sources;
    public int index;
    public final DisposableSlot arbiter;

    public ArrayConcatSubscriber(Subscriber downstream, Flowable[] sources) {
        this.downstream = downstream;
        this.sources = sources;
        this.arbiter = new DisposableSlot(1);
    }

    @Override
    public final void onSubscribe(Disposable d) {
        DisposableSlot disposableSlot = this.arbiter;
        disposableSlot.getClass();
        // Each new source's disposable replaces the last, so disposing the arbiter cancels
        // whichever source is active.
        DisposableHelper.replace(disposableSlot, d);
    }

    public final void drain() {
        DisposableSlot disposableSlot = this.arbiter;
        if (!disposableSlot.isDisposed() && getAndIncrement() == 0) {
            do {
                if (disposableSlot.isDisposed()) {
                    return;
                }
                int current = this.index;
                this.index = current + 1;
                Flowable[] sources = this.sources;
                // An index equal to the length means every source has completed; an empty array
                // completes at once.
                if (current == sources.length) {
                    this.downstream.onComplete();
                    return;
                }
                sources[current].subscribe(this);
            } while (decrementAndGet() != 0);
        }
    }

    @Override
    public final void onComplete() {
        drain();
    }

    @Override
    public final void onError(Throwable error) {
        // An error ends the chain, and later sources are never subscribed.
        this.downstream.onError(error);
    }
}

/*
 * Subscribes to the sources one after another, starting each only when the previous completes.
 * Downstream completes after the last source; an error goes straight downstream and no further
 * source is started. The inherited counter lets synchronous completions loop rather than recurse,
 * and arbiter holds the current source's disposable.
 */
package reactive.operators;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicInteger;

public final class ArrayConcatSubscriber extends AtomicInteger implements CompletableObserver {
    public final CompletableObserver downstream;
    public final Completable[] sources;
    public int index;
    public final SequentialDisposable arbiter;

    public ArrayConcatSubscriber(CompletableObserver downstream, Completable[] sources) {
        this.downstream = downstream;
        this.sources = sources;
        this.arbiter = new SequentialDisposable();
    }

    @Override
    public final void onSubscribe(Disposable d) {
        SequentialDisposable disposableSlot = this.arbiter;
        disposableSlot.getClass();
        DisposableHelper.replace(disposableSlot, d);
    }

    /**
     * Only the call that raises the count from 0 runs the loop. If source 0 completes inside
     * subscribe, the nested drain only bumps the count, decrementAndGet leaves 1, and the loop
     * goes on to source 1. An empty array completes at once.
     */
    public final void drain() {
        SequentialDisposable disposableSlot = this.arbiter;
        if (!disposableSlot.isDisposed() && getAndIncrement() == 0) {
            do {
                if (disposableSlot.isDisposed()) {
                    return;
                }
                int current = this.index;
                this.index = current + 1;
                Completable[] sources = this.sources;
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
        this.downstream.onError(error);
    }
}

/*
 * Subscriber-facing counterpart of FlatMapObserver: maps each success value to a Flowable,
 * subscribes an inner observer and merges terminations for a Subscriber downstream. Its own
 * integer starts at 1 for the upstream and counts live inner sources; the call that brings it to 0
 * sends the final signal. It passes itself downstream as the Disposable, so disposing it disposes
 * the upstream and every inner.
 */
package reactive.internal;

import com.bumptech.glide.d_2;
import functions.Function;
import java.util.concurrent.atomic.AtomicInteger;
import reactive.Flowable;
import reactive.Observer;
import reactive.Subscriber;
import reactive.disposables.CompositeDisposable;
import reactive.disposables.Disposable;
import reactive.internal.disposables.DisposableHelper;
import reactive.internal.observers.InnerObserver;
import reactive.internal.util.AtomicThrowable;
import reactive.internal.util.ExceptionHelper;
import reactive.plugins.ErrorReporter;

public final class SingleFlatMapObserver extends AtomicInteger implements Disposable, Observer {

    public final Subscriber downstream;

    public final Function mapper;

    public Disposable upstream;

    public final CompositeDisposable disposables;

    public final AtomicThrowable errors;

    public volatile boolean disposed;

    public SingleFlatMapObserver(Subscriber downstream, Function mapper) {
        this.downstream = downstream;
        this.mapper = mapper;
        this.errors = new AtomicThrowable();
        this.disposables = new CompositeDisposable(0);
        lazySet(1);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (DisposableHelper.validate(upstream, d)) {
            upstream = d;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onSuccess(Object t) {
        Flowable f;

        try {
            f = (Flowable) mapper.apply(t);
        } catch (Throwable ex) {
            d_2.L(ex);
            upstream.dispose();
            onError(ex);
            return;
        }

        // Raised before subscribing so a synchronous inner completion cannot reach 0 early.
        // Example: count 1, one value arrives, count 2; its inner completes, 1; upstream
        // completes, 0, so onComplete goes downstream.
        getAndIncrement();

        InnerObserver inner = new InnerObserver(this, 3);
        if (!disposed && disposables.add(inner)) {
            f.subscribe(inner);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (ExceptionHelper.addThrowable(errors, e)) {
            dispose();
            // Zeroing the count makes this the only terminal emission; later completions decrement
            // below 0 and emit nothing.
            if (getAndSet(0) > 0) {
                Throwable ex = ExceptionHelper.terminate(errors);
                downstream.onError(ex);
            }
        } else {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onComplete() {
        if (decrementAndGet() == 0) {
            Throwable ex = ExceptionHelper.terminate(errors);
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onComplete();
            }
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        upstream.dispose();
        disposables.dispose();
    }
}

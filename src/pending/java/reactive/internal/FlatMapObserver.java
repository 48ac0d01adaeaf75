/*
 * Maps each success value to a Flowable and subscribes an inner observer to it, merging terminal
 * events into one for the downstream. The inherited counter starts at 1 for the upstream and rises
 * by one per inner source. Each onComplete lowers it, and the call that reaches 0 emits the final
 * error or completion. Errors are gathered in errors; an error that finds the count above 0
 * disposes everything and is delivered at once.
 */
package reactive.internal;

import com.bumptech.glide.d_2;
import functions.Function;
import queue.CounterQueue;
import reactive.Flowable;
import reactive.Observer;
import reactive.disposables.CompositeDisposable;
import reactive.disposables.Disposable;
import reactive.internal.disposables.DisposableHelper;
import reactive.internal.observers.InnerObserver;
import reactive.internal.util.AtomicThrowable;
import reactive.internal.util.ExceptionHelper;
import reactive.plugins.ErrorReporter;

public final class FlatMapObserver extends CounterQueue implements Observer {

    public final Observer downstream;

    public final Function mapper;

    public Disposable upstream;

    public final AtomicThrowable errors;

    public final CompositeDisposable disposables;

    public volatile boolean disposed;

    public FlatMapObserver(Observer downstream, Function mapper) {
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

        // The count is raised before subscribing, so an inner source that completes synchronously
        // cannot drop it to 0 early.
        getAndIncrement();

        InnerObserver inner = new InnerObserver(this, 2);
        // A disposed parent or a refused add skips the subscription.
        if (!disposed && disposables.add(inner)) {
            f.subscribe(inner);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (ExceptionHelper.addThrowable(errors, e)) {
            dispose();
            // getAndSet(0) lets only the first terminal path emit; later completions decrement
            // below 0 and send nothing.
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
            // Completion turns into an error if any error was recorded.
            Throwable ex = ExceptionHelper.terminate(errors);
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onComplete();
            }
        }
    }

    @Override
    public int requestFusion(int mode) {
        // always grants async fusion
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Object poll() {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public void dispose() {
        disposed = true;
        upstream.dispose();
        disposables.dispose();
    }
}

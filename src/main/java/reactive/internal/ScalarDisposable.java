/*
 * Delivers one value to a MaybeObserver at most once, and keeps its progress in its own integer: 0
 * fresh, 1 fused and waiting for poll, 2 emitting, 3 done or disposed. The owner passes it to
 * onSubscribe before calling run, so the observer can dispose or fuse before anything is emitted.
 */
package reactive.internal;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.MaybeObserver;
import io.reactivex.internal.fuseable.QueueDisposable;

public final class ScalarDisposable extends AtomicInteger implements QueueDisposable, Runnable {

    public final MaybeObserver downstream;

    public final Object value;

    public ScalarDisposable(Object value, MaybeObserver downstream) {
        this.downstream = downstream;
        this.value = value;
    }

    @Override
    public void dispose() {
        set(3);
    }

    @Override
    public boolean isDisposed() {
        return get() == 3;
    }

    @Override
    public int requestFusion(int mode) {
        // Bit 1 of mode asks for sync fusion; moving to state 1 makes run do nothing and leaves
        // the value for poll to hand over.
        if ((mode & 1) != 0) {
            lazySet(1);
            // grants sync fusion only when requested
            return 1;
        }
        return 0;
    }

    @Override
    public boolean offer(Object newItem) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() {
        // Only a fused, unconsumed instance yields the value; the first poll moves to 3, so a
        // second poll returns null.
        if (get() == 1) {
            lazySet(3);
            return value;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return get() != 1;
    }

    @Override
    public void clear() {
        lazySet(3);
    }

    @Override
    public void run() {
        // The compareAndSet from 0 keeps the value from being sent twice, and skips emission when
        // the instance is fused or already disposed.
        if (get() == 0 && compareAndSet(0, 2)) {
            Object v = value;

            MaybeObserver s = downstream;
            s.onSuccess(v);
            // The state moves to done unless the observer disposed or cleared during onSuccess.
            if (get() == 2) { // not disposed during onSuccess
                lazySet(3);
            }
        }
    }
}

/*
 * Flowable whose subscribe behavior depends on kind. Kind 0 concatenates an array payload with
 * ArrayConcatSubscriber, gives the subscriber the arbiter as its disposable, and starts the first
 * source. Kind 1 runs a ProtoListener payload, and any other kind calls a Callable2 payload and
 * discards its result; both then signal completion, or the thrown error.
 */
package reactive.operators;

import app.workdb.Callable2;
import rxcore.Flowable;
import rxcore.Subscriber;
import rxdisposables.DisposableSlot;
import app.util.functional.ProtoListener;
import app.util3.Preconditions;

public final class ProducerSource extends Flowable {
    public final int kind;
    public final Object payload;

    public ProducerSource(Object payload, int kind) {
        super();
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void subscribeActual(Subscriber subscriber) {
        switch (kind) {
            case 0: {
                ArrayConcatSubscriber concatSubscriber = new ArrayConcatSubscriber(subscriber, (Flowable[]) this.payload);
                subscriber.onSubscribe(concatSubscriber.arbiter);
                concatSubscriber.drain();
                return;
            }
            case 1: {
                DisposableSlot disposableSlot = new DisposableSlot(Preconditions.mainHandler);
                subscriber.onSubscribe(disposableSlot);
                // The subscriber holds its disposable before the action runs, so it can dispose
                // during the run. In that case neither onComplete nor the thrown error reaches it.
                try {
                    ((ProtoListener) this.payload).run();
                } catch (Throwable error) {
                    com.bumptech.glide.d_2.L(error);
                    if (!disposableSlot.isDisposed()) {
                        subscriber.onError(error);
                    }
                    return;
                }
                if (!disposableSlot.isDisposed()) {
                    subscriber.onComplete();
                }
                return;
            }
            default: {
                DisposableSlot disposableSlot = new DisposableSlot(Preconditions.mainHandler);
                subscriber.onSubscribe(disposableSlot);
                try {
                    ((Callable2) this.payload).call();
                } catch (Throwable error) {
                    com.bumptech.glide.d_2.L(error);
                    if (!disposableSlot.isDisposed()) {
                        subscriber.onError(error);
                    }
                    return;
                }
                if (!disposableSlot.isDisposed()) {
                    subscriber.onComplete();
                }
                return;
            }
        }
    }
}

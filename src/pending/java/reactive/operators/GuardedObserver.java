/*
 * One observer class with behavior picked by kind. Kind 0, built by PeekSource, runs the source's
 * completeAction before passing completion on, and feeds errors to its errorConsumer before
 * passing them on. Kind 1 maps success values through a ValueMapper parent and forwards the other
 * signals. Other kinds call the ConsumerSet parent's consumers, then mark upstream DISPOSED, so
 * later signals are dropped or sent to ErrorReporter. Each kind hands itself downstream as the
 * disposable.
 */
package reactive.operators;

import rxcore.SingleObserver;
import rxcore.Subscriber;
import rxplugins.ErrorReporter;
import rxdisposables.Disposable;
import app.logging.CompositeException;
import app.util.functional.ValueMapper;
import rxhelpers.DisposableHelper;
import app.util3.Preconditions;
import rxmaybe.ConsumerSet;

public final class GuardedObserver implements Subscriber, Disposable, SingleObserver {
    public final int kind;
    public final Object downstream;
    public final Object parent;
    public Disposable upstream;

    public GuardedObserver(SingleObserver downstream, Object parent, int kind) {
        this.kind = kind;
        this.downstream = downstream;
        this.parent = parent;
    }

    public GuardedObserver(PeekSource parent, Subscriber downstream) {
        this.kind = 0;
        this.parent = parent;
        this.downstream = downstream;
    }

    /**
     * In every kind, the disposable is stored and this is passed downstream only when
     * DisposableHelper.validate accepts it against the current upstream.
     */
    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (this.kind) {
            case 0: {
                Subscriber subscriber = (Subscriber) this.downstream;
                if (DisposableHelper.validate(this.upstream, disposable)) {
                    this.upstream = disposable;
                    subscriber.onSubscribe(this);
                    return;
                }
                return;
            }
            case 1:
                if (DisposableHelper.validate(this.upstream, disposable)) {
                    this.upstream = disposable;
                    ((SingleObserver) this.downstream).onSubscribe(this);
                    return;
                }
                return;
            default: {
                Object target = this.downstream;
                SingleObserver singleObserver = (SingleObserver) target;
                if (DisposableHelper.validate(this.upstream, disposable)) {
                    this.upstream = disposable;
                    singleObserver.onSubscribe(this);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Only casts parent to ConsumerSet. Anything thrown goes to ErrorReporter and never
     * downstream, since the terminal signal was already sent.
     */
    public void runOnTerminate() {
        try {
            ((ConsumerSet) this.parent).getClass();
        } catch (Throwable error) {
            com.bumptech.glide.d_2.L(error);
            ErrorReporter.report(error);
        }
    }

    /**
     * If the onError consumer itself throws, downstream gets a CompositeException of both errors.
     * upstream is marked DISPOSED before forwarding, so any later signal is reported rather than
     * delivered.
     */
    public void handleError(Throwable error) {
        Throwable compositeException;
        try {
            ((ConsumerSet) this.parent).onError.accept(error);
            compositeException = error;
        } catch (Throwable callbackError) {
            com.bumptech.glide.d_2.L(callbackError);
            compositeException = new CompositeException(error, callbackError);
        }
        this.upstream = DisposableHelper.DISPOSED;
        ((SingleObserver) this.downstream).onError(compositeException);
        runOnTerminate();
    }

    /**
     * Kind 0 disposes upstream but keeps the reference; kind 1 and the other kinds replace it with
     * DISPOSED.
     */
    @Override
    public final void dispose() {
        switch (this.kind) {
            case 0:
                this.upstream.dispose();
                return;
            case 1: {
                Disposable disposable = this.upstream;
                this.upstream = DisposableHelper.DISPOSED;
                disposable.dispose();
                return;
            }
            default: {
                try {
                    ((ConsumerSet) this.parent).getClass();
                } catch (Throwable error) {
                    com.bumptech.glide.d_2.L(error);
                    ErrorReporter.report(error);
                }
                this.upstream.dispose();
                this.upstream = DisposableHelper.DISPOSED;
                return;
            }
        }
    }

    /**
     * For kind 0, a throwing completeAction turns completion into onError with that error. The
     * other kinds, except kind 1, mark DISPOSED before forwarding, so a later onError goes to
     * ErrorReporter; if the parent cast throws, completion becomes an error through handleError.
     * Kind 1 forwards with no check.
     */
    @Override
    public final void onComplete() {
        switch (this.kind) {
            case 0: {
                Subscriber subscriber = (Subscriber) this.downstream;
                PeekSource peekSource = (PeekSource) this.parent;
                if (this.upstream != DisposableHelper.DISPOSED) {
                    try {
                        peekSource.completeAction.run();
                    } catch (Throwable error) {
                        com.bumptech.glide.d_2.L(error);
                        subscriber.onError(error);
                        return;
                    }
                    subscriber.onComplete();
                }
                return;
            }
            case 1:
                ((SingleObserver) this.downstream).onComplete();
                return;
            default:
                if (this.upstream != DisposableHelper.DISPOSED) {
                    try {
                        ((ConsumerSet) this.parent).getClass();
                    } catch (Throwable error) {
                        com.bumptech.glide.d_2.L(error);
                        handleError(error);
                        return;
                    }
                    this.upstream = DisposableHelper.DISPOSED;
                    ((SingleObserver) this.downstream).onComplete();
                    runOnTerminate();
                }
                return;
        }
    }

    /**
     * Once upstream is DISPOSED, errors go to ErrorReporter instead of downstream. For kind 0, an
     * errorConsumer that throws is merged with the original error into a CompositeException.
     */
    @Override
    public final void onError(Throwable error) {
        switch (this.kind) {
            case 0:
                PeekSource peekSource = (PeekSource) this.parent;
                if (this.upstream == DisposableHelper.DISPOSED) {
                    ErrorReporter.report(error);
                    return;
                }
                try {
                    peekSource.errorConsumer.accept(error);
                } catch (Throwable callbackError) {
                    com.bumptech.glide.d_2.L(callbackError);
                    error = new CompositeException(error, callbackError);
                }
                ((Subscriber) this.downstream).onError(error);
                return;
            case 1:
                ((SingleObserver) this.downstream).onError(error);
                return;
            default:
                if (this.upstream == DisposableHelper.DISPOSED) {
                    ErrorReporter.report(error);
                    return;
                } else {
                    handleError(error);
                    return;
                }
        }
    }

    /**
     * Kind 1 forwards the mapped value; a mapper that throws or returns null sends onError
     * instead. Other kinds run the onSuccess consumer first, and if it throws, that error goes
     * through handleError and the value is never delivered.
     */
    @Override
    public void onSuccess(Object value) {
        switch (this.kind) {
            case 1: {
                SingleObserver singleObserver = (SingleObserver) this.downstream;
                Object mapped;
                try {
                    mapped = ((ValueMapper) this.parent).apply(value);
                    Preconditions.requireNonNull(mapped, "The mapper returned a null item");
                } catch (Throwable error) {
                    com.bumptech.glide.d_2.L(error);
                    singleObserver.onError(error);
                    return;
                }
                singleObserver.onSuccess(mapped);
                return;
            }
            default:
                if (this.upstream != DisposableHelper.DISPOSED) {
                    try {
                        ((ConsumerSet) this.parent).onSuccess.accept(value);
                    } catch (Throwable error) {
                        com.bumptech.glide.d_2.L(error);
                        handleError(error);
                        return;
                    }
                    this.upstream = DisposableHelper.DISPOSED;
                    ((SingleObserver) this.downstream).onSuccess(value);
                    runOnTerminate();
                }
                return;
        }
    }
}

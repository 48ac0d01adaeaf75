/*
 * Completable that completes each subscriber at once through EmptyDisposable.complete; its
 * stateless INSTANCE can be shared.
 */
package reactive.operators;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class EmptySource extends Completable {
    public static final EmptySource INSTANCE = new EmptySource();

    @Override
    public final void subscribeActual(CompletableObserver downstream) {
        EmptyDisposable.complete(downstream);
    }
}

/*
 * Maybe source that holds one fixed value and emits it through a ScalarDisposable. It also returns
 * that value from call(), so operators can read it without subscribing.
 */
package reactive.internal;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.internal.fuseable.ScalarCallable;

public final class MaybeJust extends Maybe implements ScalarCallable {

    public final Object value;

    public MaybeJust(Object item) {
        this.value = item;
    }

    @Override
    public Object call() {
        return value;
    }

    @Override
    public void subscribeActual(MaybeObserver observer) {
        ScalarDisposable sd = new ScalarDisposable(value, observer);
        observer.onSubscribe(sd);
        sd.run();
    }
}

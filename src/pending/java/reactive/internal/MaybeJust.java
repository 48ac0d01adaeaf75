package reactive.internal;

import reactive.Observer;
import reactive.Single;
import reactive.internal.fuseable.ScalarCallable;

public final class MaybeJust extends Single implements ScalarCallable {

    public final Object value;

    public MaybeJust(Object item) {
        this.value = item;
    }

    @Override
    public Object call() {
        return value;
    }

    @Override
    public void subscribeActual(Observer observer) {
        // onSubscribe comes before run so the observer can request fusion or dispose before the
        // value is emitted.
        ScalarDisposable sd = new ScalarDisposable(value, observer);
        observer.onSubscribe(sd);
        sd.run();
    }
}

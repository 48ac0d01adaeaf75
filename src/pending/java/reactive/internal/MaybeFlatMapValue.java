/*
 * Single that applies the mapper to one fixed value and relays the resulting Single to each
 * observer. Sources that are Callable are read directly instead of subscribed to.
 */
package reactive.internal;

import app.callbacks.MultiCallback;
import com.bumptech.glide.d_2;
import java.util.concurrent.Callable;
import reactive.Observer;
import reactive.Single;
import reactive.internal.disposables.EmptySubscription;

public final class MaybeFlatMapValue extends Single {

    public final Object value;

    public final MultiCallback mapper;

    public MaybeFlatMapValue(Object value, MultiCallback mapper) {
        this.value = value;
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(Observer observer) {
        Single o;

        try {
            o = (Single) mapper.apply(value);
        } catch (Throwable ex) {
            EmptySubscription.error(ex, observer);
            return;
        }

        // A Callable source is read synchronously: null completes the observer empty, a value is
        // emitted through a ScalarDisposable, and a throw becomes an error.
        if (o instanceof Callable) {
            Object t;

            try {
                t = ((Callable) o).call();
            } catch (Throwable ex) {
                d_2.L(ex);
                EmptySubscription.error(ex, observer);
                return;
            }

            if (t == null) {
                EmptySubscription.complete(observer);
                return;
            }

            ScalarDisposable sd = new ScalarDisposable(t, observer);
            observer.onSubscribe(sd);
            sd.run();
        } else {
            o.subscribe(observer);
        }
    }
}

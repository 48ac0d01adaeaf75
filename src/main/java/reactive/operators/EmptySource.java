package reactive.operators;

import io.reactivex.Flowable;
import org.reactivestreams.Subscriber;
import io.reactivex.internal.subscriptions.EmptySubscription;

/**
 * It holds no state, so the single INSTANCE serves every subscriber and each one completes
 * immediately.
 */
public final class EmptySource extends Flowable {
    public static final EmptySource INSTANCE = new EmptySource();

    @Override
    public final void subscribeActual(Subscriber downstream) {
        EmptySubscription.complete(downstream);
    }
}

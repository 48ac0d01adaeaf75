package reactive.operators;

import rxcore.Flowable;
import rxcore.Subscriber;
import rxhelpers.EmptySubscription;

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

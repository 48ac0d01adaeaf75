/*
 * AtomicInteger-based base for RxJava QueueDisposable implementations in which offer is
 * unsupported and always throws UnsupportedOperationException.
 */
package queue;

import io.reactivex.internal.fuseable.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CounterQueue extends AtomicInteger implements QueueDisposable {

	@Override
	public final boolean offer(Object data) {
		throw new UnsupportedOperationException("Should not be called");
	}
}

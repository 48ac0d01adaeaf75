/*
 * Feeds WorkManager constraint changes into a coroutine channel. On each change event, the
 * ConstraintController is asked whether the event is constrained, and the resulting
 * ConstraintsState is offered to the ProducerScope's channel.
 */
package app.dispatch3;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.controllers.ConstraintController;

import kotlinx.coroutines.channels.ProducerScope;

public final class ResultDispatcher implements ConstraintListener {
	public final ConstraintController source;

	public final ProducerScope scope;

	/**
	 * Sends the source's result only when the event matches; otherwise sends ConstraintsMet.
	 */
	public ResultDispatcher(ConstraintController publisher, ProducerScope consumer) {
		this.source = publisher;
		this.scope = consumer;
	}

	public final void onConstraintChanged(Object event) {
		ConstraintController p = source;
		// True gives ConstraintsNotMet carrying the controller's getReason(), and false gives
		// ConstraintsMet. offer does not suspend, and its boolean result is ignored.
		ConstraintsState ev = p.isConstrained(event) ? new ConstraintsState.ConstraintsNotMet(p.getReason()) : ConstraintsState.ConstraintsMet.INSTANCE;
		scope.getChannel().offer(ev);
	}
}

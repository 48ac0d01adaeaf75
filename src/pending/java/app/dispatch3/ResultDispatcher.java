package app.dispatch3;

import O8.t_2;
import O8.u_2;

public final class ResultDispatcher {
	public final ResultSource source;

	public final u_2 scope;

	/**
	 * Sends the source's result only when the event matches; otherwise sends c3.a_2.a.
	 */
	public ResultDispatcher(ResultSource publisher, u_2 consumer) {
		this.source = publisher;
		this.scope = consumer;
	}

	public final void dispatch(Object event) {
		ResultSource p = source;
		c3.c_2 ev = p.matches(event) ? new c3.b_2(p.getResult()) : c3.a_2.a;
		((t_2) scope).k(ev);
	}
}

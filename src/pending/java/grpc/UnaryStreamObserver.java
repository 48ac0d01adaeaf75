/*
 * Collects the one response of a unary call and settles a GrpcFuture when the call closes. h
 * records the first value and throws on any second value, while g ignores headers. f runs at
 * close: when the status is ok it completes the future with the stored value, and otherwise it
 * fails the future with a q0_2 built from the status and trailers. Each completion goes through
 * m_2.n.k, followed by m_2.d when k reports success.
 */
package grpc;

import K4.c_2;
import K4.m_2;

import T5.c0_2;
import T5.o0_2;
import T5.q0_2;
import T5.y_2;

public final class UnaryStreamObserver extends y_2 {
    public final GrpcFuture call;
    public Object value;
    /**
     * Set after the first value arrives. It separates a received null value from no value at all.
     */
    public boolean received = false;

    public UnaryStreamObserver(GrpcFuture call) {
        this.call = call;
    }

    @Override
    public final void g(c0_2 headers) {
    }

    @Override
    public final void h(Object value) {
        // Only the first value is kept. Any later value means the server broke the unary contract.
        if (received == false) {
            this.value = value;
            received = true;
        } else {
            // A second value throws the exception built from status o0_2.l, using this message.
            o0_2 status = o0_2.l;
            status = status.h("More than one value received for unary call");
            throw status.a();
        }
    }

    @Override
    public final void f(o0_2 status, c0_2 trailers) {
        // status.f() selects between completing with the value and failing with the status.
        boolean statusOk = status.f();
        GrpcFuture future;
        if (statusOk) {
            future = call;
            // The code below still runs in this case and makes a second attempt, this time with a
            // value.
            if (!received) {
                o0_2 s = o0_2.l.h("No value received for unary call");
                q0_2 exception = new q0_2(s, trailers);
                // Completes the future only if it is still pending.
                if (m_2.n
                        .k(future, null, new c_2(exception))) {
                    m_2.d(future, false);
                }
            }

            Object objValue = value;
            if (objValue == null) {
                // A missing or null value is replaced by m_2.o before it is passed to k.
                objValue = m_2.o;
            }

            if (m_2.n.k(future, null, objValue)) {
                m_2.d(future, false);
                return;
            }
        } else {
            // A non-ok status always fails the future, even when a value was received.
            future = call;
            q0_2 exception = new q0_2(status, trailers);

            if (m_2.n
                    .k(future, null, new c_2(exception))) {
                m_2.d(future, false);
            }
        }
    }
}

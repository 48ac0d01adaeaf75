/*
 * Declares two boolean checks on a q_2 request and an observe method.
 */
package app.dispatch3;

import app.work2.q_2;

public interface RequestFilter {
    boolean appliesTo(q_2 request);
    P8.c_2 observe(X2.e_2 config);
    boolean isBlocked(q_2 request);
}

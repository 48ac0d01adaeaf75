/*
 * Extends c0_2 with one accessor that returns a U0_2 state.
 */
package app.core;

import b0.U0_2;
import b0.c0_2;

public interface StateHolder extends c0_2 {

    U0_2 getState();
}

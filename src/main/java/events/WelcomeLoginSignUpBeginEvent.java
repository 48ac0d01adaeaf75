/*
 * Stateless singleton event named WELCOME_LOGIN_SIGN_UP_BEGIN. Equality is by type, so any
 * instance equals INSTANCE, and hashCode and toString return constants.
 */
package events;

import dialogs.AlertDialogFactory;
import analytics.EventName;

public final class WelcomeLoginSignUpBeginEvent extends AlertDialogFactory {
    public static final WelcomeLoginSignUpBeginEvent INSTANCE = new WelcomeLoginSignUpBeginEvent();
    public static final EventName NAME = EventName.WELCOME_LOGIN_SIGN_UP_BEGIN;

    @Override
    public EventName getName() {
        return NAME;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with the type-based equals.
        return -414177294;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof WelcomeLoginSignUpBeginEvent;
    }

    @Override
    public String toString() {
        return "WelcomeLoginSignUpBeginEvent";
    }
}

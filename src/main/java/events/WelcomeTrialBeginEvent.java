/*
 * Stateless singleton event named WELCOME_TRIAL_BEGIN. Equality is by type, so any instance equals
 * INSTANCE, and hashCode and toString are fixed.
 */
package events;

import dialogs.AlertDialogFactory;
import analytics.EventName;

public final class WelcomeTrialBeginEvent extends AlertDialogFactory {
    public static final WelcomeTrialBeginEvent INSTANCE = new WelcomeTrialBeginEvent();
    public static final EventName NAME = EventName.WELCOME_TRIAL_BEGIN;

    @Override
    public EventName getName() {
        return NAME;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with the type-based equals.
        return -798850361;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof WelcomeTrialBeginEvent;
    }

    @Override
    public String toString() {
        return "WelcomeTrialBeginEvent";
    }
}

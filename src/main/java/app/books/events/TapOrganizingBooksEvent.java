/*
 * Stateless analytics event shared through the single instance, whose getName reports
 * EventName.TAP_ORGANIZING_BOOKS.
 */
package app.books.events;

import analytics.EventName;

public final class TapOrganizingBooksEvent extends dialogs.AlertDialogFactory {

    public static final EventName eventName;
    public static final TapOrganizingBooksEvent instance;

    static {
        instance = new TapOrganizingBooksEvent();
        eventName = EventName.TAP_ORGANIZING_BOOKS;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // With no fields, any two instances are equal, and the fixed hash code keeps hashCode
        // consistent with that.
        if (!(other instanceof TapOrganizingBooksEvent)) {
            return false;
        }
        return true;
    }

    @Override
    public final EventName getName() {
        return eventName;
    }

    @Override
    public final int hashCode() {
        return 1315703806;
    }

    @Override
    public final String toString() {
        return "TapOrganizingBooksEvent";
    }
}

/*
 * Stateless analytics event for the move-books button tap, shared through the single instance,
 * whose getName reports EventName.TAP_MOVE_BOOKS_BUTTON.
 */
package app.books.events;

import analytics.EventName;

public final class TapMoveBooksButtonEvent extends dialogs.AlertDialogFactory {

    public static final EventName eventName;
    public static final TapMoveBooksButtonEvent instance;

    static {
        instance = new TapMoveBooksButtonEvent();
        eventName = EventName.TAP_MOVE_BOOKS_BUTTON;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // With no fields, any two instances are equal, and the fixed hash code keeps hashCode
        // consistent with that.
        if (!(other instanceof TapMoveBooksButtonEvent)) {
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
        return 1606835101;
    }

    @Override
    public final String toString() {
        return "TapMoveBooksButtonEvent";
    }
}

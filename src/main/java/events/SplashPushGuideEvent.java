/*
 * Stateless singleton event named SPLASH_PUSH_GUIDE. Equality is by type, so any instance equals
 * INSTANCE, and hashCode and toString return fixed values.
 */
package events;

import dialogs.AlertDialogFactory;
import analytics.EventName;

public final class SplashPushGuideEvent extends AlertDialogFactory {
    public static final SplashPushGuideEvent INSTANCE = new SplashPushGuideEvent();
    public static final EventName NAME = EventName.SPLASH_PUSH_GUIDE;

    @Override
    public EventName getName() {
        return NAME;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps all equal instances hashing alike.
        return -759455263;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SplashPushGuideEvent;
    }

    @Override
    public String toString() {
        return "SplashPushGuideEvent";
    }
}

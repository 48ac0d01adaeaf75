/*
 * Stateless license event shared through its single instance: all instances are equal, hash to one
 * constant and print as ToShowLicense.
 */
package home;

public final class ShowLicenseEvent implements LicenseEvent {
    public static final ShowLicenseEvent instance = new ShowLicenseEvent();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShowLicenseEvent)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -346887171;
    }

    @Override
    public final String toString() {
        return "ToShowLicense";
    }
}

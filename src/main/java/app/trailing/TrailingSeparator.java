/*
 * Trailing item with no text or icon. It has no constructor arguments, so every separator carries
 * the same id and compares equal to every other separator.
 */
package app.trailing;

public final class TrailingSeparator implements TrailingItem {
    /**
     * Every instance holds this same FreePlan.INSTANCE reference, so separators cannot be told
     * apart by id.
     */
    public final ItemId itemId = FreePlan.INSTANCE;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrailingSeparator)) {
            return false;
        }
        TrailingSeparator trailingSeparator = (TrailingSeparator) obj;
        return this.itemId.equals(trailingSeparator.itemId);
    }

    @Override
    public final ItemId getId() {
        return this.itemId;
    }

    @Override
    public final int hashCode() {
        // The content description id of a separator is always 0.
        return Integer.hashCode(0) + (this.itemId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The printed contentDescriptionId is fixed at 0, matching hashCode.
        return "TrailingSeparator(id=" + this.itemId + ", contentDescriptionId=0)";
    }
}

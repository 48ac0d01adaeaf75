/*
 * Trailing item shown as text. It holds an ItemId plus two int resource ids, with value equality
 * over all three fields, and getId returns the ItemId for keyed lookup.
 */
package app.trailing;

public final class TrailingText implements TrailingItem {
    public final ItemId itemId;
    public final int nameId;
    public final int menuId;

    public TrailingText(ItemId itemId, int nameId, int menuId) {
        this.itemId = itemId;
        this.nameId = nameId;
        this.menuId = menuId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrailingText)) {
            return false;
        }
        TrailingText trailingText = (TrailingText) obj;
        // itemId must be non-null, because equals and hashCode dereference it.
        return this.itemId.equals(trailingText.itemId) && this.nameId == trailingText.nameId && this.menuId == trailingText.menuId;
    }

    @Override
    public final ItemId getId() {
        return this.itemId;
    }

    @Override
    public final int hashCode() {
        // Example: itemId hash 1, nameId 2, menuId 3 gives (1*31+2)*31+3 = 1026.
        return Integer.hashCode(this.menuId) + (this.itemId.hashCode() * 31 + Integer.hashCode(this.nameId)) * 31;
    }

    @Override
    public final String toString() {
        // nameId prints as contentDescriptionId and menuId as textId, the same labels TrailingIcon
        // uses.
        StringBuilder builder = new StringBuilder("TrailingText(id=");
        builder.append(this.itemId);
        builder.append(", contentDescriptionId=");
        builder.append(this.nameId);
        builder.append(", textId=");
        return builder.append(this.menuId).append(")").toString();
    }
}

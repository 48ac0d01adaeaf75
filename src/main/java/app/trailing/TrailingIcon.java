/*
 * Trailing item shown as an icon. It bundles an ItemId, two int ids and a DrawableIconSource, with
 * value equality over all four fields. getId exposes the ItemId so lists of trailing items can be
 * keyed by it.
 */
package app.trailing;

public final class TrailingIcon implements TrailingItem {
    public final ItemId itemId;
    public final int nameId;
    public final int menuId;
    public final DrawableIconSource iconSource;

    public TrailingIcon(ItemId itemId, int nameId, int menuId, DrawableIconSource iconSource) {
        this.itemId = itemId;
        this.nameId = nameId;
        this.menuId = menuId;
        this.iconSource = iconSource;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrailingIcon)) {
            return false;
        }
        TrailingIcon trailingIcon = (TrailingIcon) obj;
        // itemId and iconSource must be non-null, because equals calls their methods without a
        // null check.
        return this.itemId.equals(trailingIcon.itemId) && this.nameId == trailingIcon.nameId && this.menuId == trailingIcon.menuId && this.iconSource.equals(trailingIcon.iconSource);
    }

    @Override
    public final ItemId getId() {
        return this.itemId;
    }

    @Override
    public final int hashCode() {
        // Example: itemId hash 1, nameId 2, menuId 3, icon hash 4 gives ((1*31+2)*31+3)*31+4 =
        // 31810.
        return this.iconSource.hashCode() + ((this.itemId.hashCode() * 31 + Integer.hashCode(this.nameId)) * 31 + Integer.hashCode(this.menuId)) * 31;
    }

    @Override
    public final String toString() {
        // nameId prints as contentDescriptionId and menuId as textId.
        return "TrailingIcon(id=" + this.itemId + ", contentDescriptionId=" + this.nameId + ", textId=" + this.menuId + ", iconSource=" + this.iconSource + ")";
    }
}

/*
 * Immutable wrapper around one int menuId. Equality and hash depend only on that number, so two
 * sources built from the same id are interchangeable as map keys.
 */
package app.trailing;

public final class DrawableIconSource {
    public final int menuId;

    public DrawableIconSource(int menuId) {
        this.menuId = menuId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DrawableIconSource)) {
            return false;
        }
        return this.menuId == ((DrawableIconSource) obj).menuId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.menuId);
    }

    @Override
    public final String toString() {
        // The printed label is "id", not the field name.
        return "DrawableIconSource(id=" + this.menuId + ")";
    }
}

/*
 * Stateless item id whose instances all compare equal, share one constant hash code and print as a
 * fixed name; INSTANCE is the shared copy.
 */
package app.trailing;

public final class DeleteHistory implements ItemId {
    public static final DeleteHistory INSTANCE = new DeleteHistory();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeleteHistory)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash matches equals, which treats every DeleteHistory as equal.
        return 692487412;
    }

    @Override
    public final String toString() {
        return "DeleteHistory";
    }
}

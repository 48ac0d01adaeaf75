/*
 * A navigation event that carries no data and is shared as one instance.
 */
package bookshelf;

public final class ToBookshelfList implements NavigationEvent {
    public static final ToBookshelfList instance = new ToBookshelfList();

    /**
     * Any two ToBookshelfList objects are equal, which matches the constant hashCode below.
     */
    public final boolean equals(Object object) {
        return this == object || object instanceof ToBookshelfList && true;
    }

    public final int hashCode() {
        return 556228862;
    }

    public final String toString() {
        return "ToBookshelfList";
    }
}

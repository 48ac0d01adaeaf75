/*
 * Stateless AddShelfAction used through the shared INSTANCE singleton.
 */
package addshelf;

public final class ToUnpurchasedBooks implements AddShelfAction {
    public static final ToUnpurchasedBooks INSTANCE = new ToUnpurchasedBooks();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ToUnpurchasedBooks;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, which treats every instance of this class as equal.
        return 1611292161;
    }

    @Override
    public String toString() {
        return "ToUnpurchasedBooks";
    }
}

/*
 * Marks the navigation target for the downloaded books as one stateless value: every instance is
 * equal, hashes alike and prints the same name.
 */
package shelf.ui;

/**
 * ダウンロード済みの本への遷移先
 */
public final class ToDownloadedBooks implements NavigationTarget {
    /**
     * Shared instance; equality is by type, so separate instances also compare equal.
     */
    public static final ToDownloadedBooks instance;

    static {
        instance = new ToDownloadedBooks();
    }

    @Override
    public boolean equals(Object other) {
        boolean areEqual = this == other;
        if (!areEqual) {
            if (!(other instanceof ToDownloadedBooks)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A constant hash is consistent with equals, since all instances are equal.
     */
    @Override
    public int hashCode() {
        return 812976868;
    }

    @Override
    public String toString() {
        return "ToFenbeVik";
    }
}

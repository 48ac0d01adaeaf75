/*
 * Holds one mutable public int count with value semantics: two instances are equal, and hash
 * alike, exactly when their counts match.
 */
package counter;

public final class DeltaCounter {
    public int count;

    @Override
    public final String toString() {
        return "DeltaCounter(count=" + this.count + ')';
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.count);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DeltaCounter)) {
            return false;
        } else {
            return this.count == ((DeltaCounter)o).count;
        }
    }
}

/*
 * Read-only set base: equal to any Set with the same size whose elements this contains, with a
 * hash equal to the sum of element hashes.
 */
package app.readonly

@Suppress("unused")
abstract class ReadOnlySet<E> : AbstractReadOnlyCollection<E>(),MutableSet<E> {

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Set<*>) return false

        return (this.size == other.size) && this.containsAll(other as Collection<E>)
    }

    final override fun hashCode(): Int {
        var hash = 0
        for (element in this) {
            hash += element.hashCode()
        }
        return hash
    }
}

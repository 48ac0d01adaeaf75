/*
 * Base for lists that can be read but not changed. Every index-based mutator is final and throws
 * UnsupportedOperationException. Lookups run on the iterators, with equality and hashing following
 * the java.util.List contract. Subclasses provide size and element access; iteration, list
 * iterators and subList views are built on this instance.
 */
package app.readonly

import app.iterators.ReadOnlyIterator

@Suppress("unused")
abstract class ReadOnlyList<E>() : AbstractReadOnlyCollection<E>(), MutableList<E> {

    final override fun add(index: Int, element: E) {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    final override fun addAll(index: Int, elements: Collection<E>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    /**
     * Equal to any List, of any implementation, with the same size and pairwise-equal elements;
     * for example, [1, 2] equals listOf(1, 2).
     */
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (!(other is List<*>)) return false

        return (size == other.size) && zip(other)
            .all { it.first == it.second }
    }

    /**
     * For [1, 2]: 31*1+1 = 32, then 31*32+2 = 994. A null element contributes 0.
     */
    final override fun hashCode(): Int {
        var hashCode = 1
        for (element in this) {
            hashCode = 31 * hashCode + element.hashCode()
        }
        return hashCode
    }

    /**
     * Forward scan that returns the first matching position, or -1 when nothing matches or the
     * list is empty.
     */
    override fun indexOf(element: E): Int {
        with (this.iterator()) {
            var index = 0
            while (hasNext()) {
                if (next() == element) {
                    return index
                }
                index++
            }
        }
        return -1
    }

    override fun iterator(): MutableIterator<E> {
        return ReadOnlyIterator(this, 2)
    }

    /**
     * Walks backward from the end; after previous(), nextIndex() is the index of the element just
     * returned, so in [a, b, a] searching for a gives 2.
     */
    override fun lastIndexOf(element: E): Int {
        with (listIterator(size)) {
            while (hasPrevious()) {
                if (previous() == element) {
                    return nextIndex()
                }
            }
        }
        return -1
    }

    override fun listIterator(): MutableListIterator<E> {
        return ReadOnlyListIterator(this, 0)
    }

    override fun listIterator(index: Int): MutableListIterator<E> {
        return ReadOnlyListIterator(this, index)
    }

    final override fun removeAt(index: Int): E {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    final override operator fun set(index: Int, element: E): E {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    /**
     * Returns a ReadOnlySubList over this list, not a copy.
     */
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<E> {
        return ReadOnlySubList(this, fromIndex, toIndex)
    }

    /**
     * The variant argument is ignored; this constructor behaves like the no-argument one.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(variant: Int) : this()
}

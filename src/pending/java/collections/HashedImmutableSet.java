/*
 * Immutable set backed by two arrays. elements holds the members in order for copying and listing,
 * and table is a hash table probed by contains. hash is a precomputed hash code returned as is,
 * and count is how many leading slots of elements are members. The empty instance has a
 * zero-length table, so contains returns false without probing.
 */
package collections;

import reporting.ErrorReporter;

import java.util.Iterator;

public final class HashedImmutableSet extends ImmutableCollection {

    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final HashedImmutableSet EMPTY = new HashedImmutableSet(EMPTY_ARRAY, 0, EMPTY_ARRAY, 0, 0);

    public final transient Object[] elements;
    public final transient int hash;
    public final transient Object[] table;
    public final transient int tableMask;
    public final transient int count;

    public HashedImmutableSet(Object[] elements, int hash, Object[] table, int tableMask, int count) {
        this.elements = elements;
        this.hash = hash;
        this.table = table;
        this.tableMask = tableMask;
        this.count = count;
    }

    @Override
    public final int copyInto(int offset, Object[] dest) {
        Object[] source = this.elements;
        int length = this.count;
        // dest needs room for count slots from offset; the return value is the next free index.
        System.arraycopy(source, 0, dest, offset, length);
        return offset + length;
    }

    @Override
    public final boolean contains(Object element) {
        Object[] table = this.table;
        // Null is never a member, and an empty table short-circuits, so the mask is never applied
        // to a zero-length array.
        if (element != null && table.length != 0) {
            int smear = ErrorReporter.smear(element.hashCode());
            // open addressing with linear probing
            while (true) {
                // The index stays inside the table only while tableMask is at most table.length
                // minus one.
                int index = smear & this.tableMask;
                Object candidate = table[index];
                // A null slot ends the probe chain, so the table must keep at least one empty slot
                // or a missing element is searched endlessly.
                if (candidate == null) {
                    return false;
                }
                if (candidate.equals(element)) {
                    return true;
                }
                // Example: with mask 7, a miss at slot 7 moves to 8, which the mask wraps to 0.
                smear = index + 1;
            }
        }
        return false;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalLength() {
        return this.count;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final int offset() {
        return 0;
    }

    @Override
    public final Iterator iterator() {
        return toImmutableList().listIterator(0);
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final ImmutableList asList() {
        Object[] array = this.elements;
        return ImmutableList.asImmutableList(this.count, array);
    }

    @Override
    public final int size() {
        return this.count;
    }
}

/*
 * Immutable set of exactly one element; membership, hash code and string form all come from that
 * element. toImmutableList wraps it in a one-element array, and copyInto writes it into one slot.
 */
package collections;

import app.inject.DbUpgradeState;

import java.util.Iterator;

public final class SingletonImmutableSet extends ImmutableCollection {
    public final transient Object element;
    public SingletonImmutableSet(Object element) {
        this.element = element;
    }

    @Override
    public final ImmutableList toImmutableList() {
        ShadowPoint shadowPoint = ImmutableList.defaultPoint;
        Object[] elements = {this.element};
        // The one-element array goes through checkElements before it is wrapped as a list.
        DbUpgradeState.checkElements(1, elements);
        return ImmutableList.asImmutableList(1, elements);
    }

    @Override
    public final int copyInto(int offset, Object[] dest) {
        dest[offset] = this.element;
        // Returns the index just past the written slot, so callers can keep filling dest.
        return offset + 1;
    }

    @Override
    public final boolean contains(Object other) {
        // Membership calls the stored element's equals, not the argument's.
        return this.element.equals(other);
    }

    @Override
    public final int hashCode() {
        return this.element.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return new SingletonIterator(this.element);
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        // Example: an element whose toString is x gives [x].
        return "[" + this.element.toString() + ']';
    }
}

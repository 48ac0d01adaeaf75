/*
 * Iterates a PreferenceManager2's entries through a wrapped iterator. Depending on mode it yields
 * a FormatCheckTask built on this iterator (0), entry keys (1) or entry values (any other mode).
 * It looks one entry ahead: next is the entry still to hand out and previous the one just handed
 * out. remove deletes previous through the map after comparing the map record's modCount with the
 * count it saved.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

public final class EntryIterator implements Iterator, C8.a_2 {
    public final int mode;
    public final PreferenceManager2 map;
    public final Iterator iterator;
    public Map.Entry next;
    public int expectedModCount;
    public Map.Entry previous;

    public EntryIterator(PreferenceManager2 map, Iterator iterator, int mode) {
        this.mode = mode;
        this.map = map;
        this.iterator = iterator;
        // Records the count now and pre-fetches the first entry, so hasNext is correct before any
        // call to next.
        this.expectedModCount = map.getRecord().modCount;
        advance();
    }

    public final void advance() {
        this.previous = this.next;
        Iterator iterator = this.iterator;
        this.next = iterator.hasNext() ? (Map.Entry) iterator.next() : null;
    }

    @Override
    public final boolean hasNext() {
        return this.next != null;
    }

    @Override
    public final Object next() {
        switch (mode) {
            // advance runs first so that previous becomes the entry being returned; the
            // FormatCheckTask receives this iterator rather than the entry itself.
            case 0:
                advance();
                if (this.previous == null) {
                    throw new IllegalStateException();
                }
                return new FormatCheckTask(this);
            case 1:
                Map.Entry entry = this.next;
                if (entry == null) {
                    throw new IllegalStateException();
                }
                advance();
                return entry.getKey();
            default:
                Map.Entry entry2 = this.next;
                if (entry2 == null) {
                    throw new IllegalStateException();
                }
                advance();
                return entry2.getValue();
        }
    }

    @Override
    public final void remove() {
        // The count is compared with the value saved at construction or at the last successful
        // remove.
        if (this.map.getRecord().modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        Map.Entry entry = this.previous;
        if (entry == null) {
            throw new IllegalStateException();
        }
        this.map.remove(entry.getKey());
        // Clearing previous makes a second remove without an intervening next throw
        // IllegalStateException.
        this.previous = null;
        // Re-reading the count accepts the change this remove itself made, so a later remove is
        // not rejected.
        this.expectedModCount = this.map.getRecord().modCount;
    }
}

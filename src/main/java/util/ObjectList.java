/*
 * Keeps its entries in one backing array that grows by doubling and shrinks only through size.
 */
package util;

/**
 * A growable list the page-turn effects (app.pagecurl) use as a pool and a work list: size is a
 * public field that callers reset to 0 to empty the list, pop and removeLast take the last entry.
 */
public final class ObjectList {
    public int size;
    private Object[] items;

    public ObjectList(int capacity) {
        // At least one slot, because growth doubles size, and a capacity of 0 would double to 0.
        items = new Object[Math.max(capacity, 1)];
    }

    public void add(Object item) {
        insert(size, item);
    }

    public void insert(int index, Object item) {
        if (size == items.length) {
            items = java.util.Arrays.copyOf(items, size * 2);
        }
        // Shifts the tail right by one, so insert(1, x) on [a, b] gives [a, x, b]; an index past
        // size makes arraycopy throw.
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = item;
        size++;
    }

    public void addAll(ObjectList other) {
        for (int i = 0; i < other.size; i++) {
            add(other.items[i]);
        }
    }

    public Object get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return items[index];
    }

    public Object removeLast() {
        // On an empty list get(-1) throws before size changes; the slot is nulled so the entry is
        // no longer referenced.
        Object item = get(size - 1);
        items[--size] = null;
        return item;
    }

    public Object pop() {
        return removeLast();
    }
}

/*
 * Base iterator whose remove always throws, so subclasses stay read-only.
 */
package collections;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}

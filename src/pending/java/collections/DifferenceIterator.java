/*
 * Lazily walks all of the first collection, then those elements of the second that the first does
 * not contain, computing one element ahead. hasNext fills nextElement and moves state from
 * NOT_READY to READY or DONE. next hands the element out and resets to NOT_READY, so the following
 * hasNext computes again.
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class DifferenceIterator extends UnmodifiableIterator {
    public final Iterator firstIterator;
    public final Iterator secondIterator;
    public final Difference difference;
    public State state;
    public Object nextElement;

    public DifferenceIterator(Difference difference) {
        this.difference = difference;
        this.state = State.NOT_READY;
        this.firstIterator = difference.first.iterator();
        this.secondIterator = difference.second.iterator();
    }


    @Override
    public final boolean hasNext() {
        State state = this.state;
        State failed = State.FAILED;
        if (state == failed) {
            throw new IllegalStateException();
        }
        if (state == State.READY) {
            return true;
        }
        if (state == State.DONE) {
            return false;
        }
        // State stays FAILED while computing, so if an inner iterator or contains throws, later
        // calls throw IllegalStateException.
        this.state = failed;
        Object computedNext = null;
        if (!this.firstIterator.hasNext()) {
            while (true) {
                if (!this.secondIterator.hasNext()) {
                    this.state = State.DONE;
                    break;
                }
                Object next = this.secondIterator.next();
                // Example: first [a, b] and second [b, c] yield a, b, c; the b from second is
                // skipped. A repeated c in second would be yielded twice.
                if (!this.difference.first.contains(next)) {
                    computedNext = next;
                    break;
                }
            }
        } else {
            computedNext = this.firstIterator.next();
        }
        this.nextElement = computedNext;
        // DONE is set only when both sources are exhausted, so reaching here otherwise means
        // computedNext holds a real element.
        if (this.state != State.DONE) {
            this.state = State.READY;
            return true;
        }
        return false;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = State.NOT_READY;
        Object result = this.nextElement;
        // Clearing the slot drops the reference to the returned element.
        this.nextElement = null;
        return result;
    }
}

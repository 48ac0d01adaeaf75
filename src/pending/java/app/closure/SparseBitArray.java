/*
 * Serves two uses over the same fields. Built with no arguments (kind 2), it is a growable bit
 * list: bits holds positions 0 to 63, next links to a SparseBitArray for the following 64, and
 * offsets of 64 or more are forwarded down the chain minus 64. Built with an Orientation, bits
 * instead packs two floats, high word first, and next holds an optional Orientation read by
 * moveByDelta and valueOf.
 */
package app.closure;

public final class SparseBitArray {

    public int kind;
    public long bits;
    public Object next;

    public SparseBitArray() {
        this.kind = 2;
        this.bits = 0L;
    }

    /**
     * The lowest bit of flags drops the orientation, so moveByDelta measures the full
     * two-dimensional distance; kind becomes 0.
     */
    public SparseBitArray(Orientation orientation, int flags) {
        this((flags & 1) != 0 ? null : orientation, 0L, 0);
    }

    public SparseBitArray(Object next, long bits, int kind) {
        this.kind = kind;
        this.next = next;
        this.bits = bits;
    }

    /**
     * Offsets past the chain's end are already clear, so no link is created.
     */
    public void clearBit(int offset) {
        if (offset >= 64) {
            SparseBitArray next = (SparseBitArray) this.next;
            if (next != null) {
                next.clearBit(offset - 64);
                return;
            }
            return;
        }
        bits &= ~(1L << offset);
    }

    /**
     * Counts set positions below offset across the chain, e.g. bits 0b1011 with offset 2 gives 2;
     * an offset of 64 or more counts this word in full.
     */
    public int countBitsBelow(int offset) {
        SparseBitArray next = (SparseBitArray) this.next;
        if (next == null) {
            if (offset >= 64) {
                return Long.bitCount(bits);
            }
            return Long.bitCount(bits & ((1L << offset) - 1));
        }
        if (offset < 64) {
            return Long.bitCount(bits & ((1L << offset) - 1));
        }
        return next.countBitsBelow(offset - 64) + Long.bitCount(bits);
    }

    public void ensureNext() {
        if ((SparseBitArray) this.next == null) {
            this.next = new SparseBitArray();
        }
    }

    /**
     * Reading past the end appends empty links and returns false, so reads can grow the chain.
     */
    public boolean getBit(int offset) {
        if (offset >= 64) {
            ensureNext();
            return ((SparseBitArray) this.next).getBit(offset - 64);
        }
        return (bits & (1L << offset)) != 0;
    }

    /**
     * Adds delta to the packed offset, storing the sum only when commit is true. It then measures
     * the sum: the full distance without an orientation, otherwise the absolute axis value. Below
     * maxDelta it returns the fixed constant, otherwise the part beyond maxDelta.
     */
    public long moveByDelta(float maxDelta, long delta, boolean commit) {
        long newBits;
        if (commit) {
            newBits = geometry.PackedOffset.plus(this.bits, delta);
            bits = newBits;
        } else {
            newBits = geometry.PackedOffset.plus(this.bits, delta);
        }
        float val = ((Orientation) this.next) == null
                ? geometry.PackedOffset.getDistance(newBits)
                : Math.abs(valueOf(newBits));
        // also taken for NaN
        if (!(val >= maxDelta)) {
            return 9205357640488583168L;
        }

        // Dividing each component by the distance gives the direction, which is scaled by maxDelta
        // and taken away from the sum.
        if ((Orientation) this.next == null) {
            // This reads the summed bits, whether or not they were committed.
            long b = newBits;
            float x = geometry.PackedOffset.getDistance(b);
            float f1 = Float.intBitsToFloat((int) (b >> 32)) / x;
            float f2 = Float.intBitsToFloat((int) (b & 0xFFFFFFFFL)) / x;

            long packedX = ((long) Float.floatToRawIntBits(f1)) & 0xFFFFFFFFL;
            long packedY = ((long) Float.floatToRawIntBits(f2)) & 0xFFFFFFFFL;
            long newDelta = geometry.PackedOffset.times(maxDelta, (packedX << 32) | packedY);
            return geometry.PackedOffset.minus(newBits, newDelta);
        } else {
            // Only the axis value moves toward zero by maxDelta and the other component is kept.
            // For example, Horizontal with (10, 3) and maxDelta 4 gives (6, 3), and an axis value
            // of -10 gives -6.
            float scaledVal = valueOf(newBits) - Math.signum(valueOf(newBits)) * maxDelta;
            Orientation orientation = (Orientation) this.next;
            float other = Float.intBitsToFloat((int) (orientation == Orientation.Horizontal
                    ? (newBits & 0xFFFFFFFFL)
                    : (newBits >> 32)));
            if ((Orientation) this.next == Orientation.Horizontal) {
                long packedX = ((long) Float.floatToRawIntBits(scaledVal)) & 0xFFFFFFFFL;
                long packedY = ((long) Float.floatToRawIntBits(other)) & 0xFFFFFFFFL;
                return (packedX << 32) | packedY;
            } else {
                long packedX = ((long) Float.floatToRawIntBits(other)) & 0xFFFFFFFFL;
                long packedY = ((long) Float.floatToRawIntBits(scaledVal)) & 0xFFFFFFFFL;
                return (packedX << 32) | packedY;
            }
        }
    }

    /**
     * Shifts positions at offset and above up by one and writes value at offset, e.g. 0b101 with
     * true at 1 becomes 0b1011. The bit pushed out of position 63 becomes position 0 of next, and
     * an existing next is shifted even when that bit is 0.
     */
    public void insertBit(int offset, boolean value) {
        if (offset >= 64) {
            ensureNext();
            ((SparseBitArray) this.next).insertBit(offset - 64, value);
            return;
        }
        boolean carry = (bits & (1L << 63)) != 0;
        long mask = (1L << offset) - 1L;
        bits = ((bits & ~mask) << 1) | (bits & mask);
        if (value) {
            setBit(offset);
        } else {
            clearBit(offset);
        }
        if (carry || (SparseBitArray) next != null) {
            ensureNext();
            ((SparseBitArray) next).insertBit(0, carry);
        }
    }

    /**
     * Horizontal reads the high 32 bits and any other orientation, or none, the low 32,
     * reinterpreted as a float.
     */
    public float valueOf(long offset) {
        return Float.intBitsToFloat((int) (((Orientation) this.next) == Orientation.Horizontal
                ? (offset >> 32)
                : (offset & 0xFFFFFFFFL)));
    }

    /**
     * Removes the position, shifts higher ones down and returns whether it was set, e.g. removing
     * 1 from 0b1011 returns true and leaves 0b101. Bit 0 of next refills position 63, then next
     * shifts down too.
     */
    public boolean removeBit(int offset) {
        if (offset >= 64) {
            ensureNext();
            return ((SparseBitArray) this.next).removeBit(offset - 64);
        }
        long bit = (1L << offset) & bits;
        bits &= ~(1L << offset);
        bits = (bits & ((1L << offset) - 1L)) | Long.rotateRight(~((1L << offset) - 1L) & bits, 1);
        SparseBitArray sparseNext = (SparseBitArray) next;
        if (sparseNext != null) {
            if (sparseNext.getBit(0)) {
                setBit(63);
            }
            ((SparseBitArray) next).removeBit(0);
        }
        return bit != 0;
    }

    /**
     * Zeroes every link but keeps the chain's length.
     */
    public void clearAll() {
        bits = 0L;
        SparseBitArray sparseNext = (SparseBitArray) next;
        if (sparseNext != null) {
            sparseNext.clearAll();
        }
    }

    /**
     * Setting past the end grows the chain by one empty link per 64 positions.
     */
    public void setBit(int offset) {
        if (offset >= 64) {
            ensureNext();
            ((SparseBitArray) next).setBit(offset - 64);
            return;
        }
        bits |= (1L << offset);
    }

    /**
     * Kind 2 prints the farthest link first, joined by xx, so higher positions sit to the left;
     * words lose leading zeros rather than being padded to 64 digits.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 2:
                return (SparseBitArray) next == null
                        ? Long.toBinaryString(bits)
                        : next.toString() + "xx" + Long.toBinaryString(bits);
            default:
                return super.toString();
        }
    }
}

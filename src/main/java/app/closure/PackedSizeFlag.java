/*
 * Size variant pairing packed size bits with an expanded flag, both fixed at construction.
 */
package app.closure;

public final class PackedSizeFlag extends SizeSpec {

    public final boolean expanded;
    public final long sizeBits;

    public PackedSizeFlag(long sizeBits, boolean expanded) {
        this.sizeBits = sizeBits;
        this.expanded = expanded;
    }
}

/*
 * Size variant holding a single size value packed into one long.
 */
package app.closure;

public final class PackedSize extends SizeSpec {

    public final long packedSize;

    public PackedSize(long packedSize) {
        this.packedSize = packedSize;
    }
}

/*
 * Immutable triple of a packed offset, a limit and an inverted flag, combined pairwise by merge.
 */
package app.closure;

public final class ClampedRange {

    public final long offset;
    public final long limit;
    public final boolean inverted;

    public ClampedRange(long offset, long limit, boolean inverted) {
        this.offset = offset;
        this.limit = limit;
        this.inverted = inverted;
    }

    /**
     * Offsets are added through PackedOffset.plus and the larger limit wins, so limits 3 and 5
     * give 5. The result is inverted if either side is.
     */
    public final ClampedRange merge(ClampedRange other) {
        return new ClampedRange(
                geometry.PackedOffset.plus(this.offset, other.offset),
                Math.max(this.limit, other.limit),
                this.inverted || other.inverted
        );
    }
}

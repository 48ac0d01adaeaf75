/*
 * Size variant holding a raw packed size plus a flag telling whether it is a start.
 */
package app.closure;

public final class SizeWithStart extends SizeSpec {

    public final boolean isStart;
    public final long rawSize;

    public SizeWithStart(long rawSize, boolean isStart) {
        this.rawSize = rawSize;
        this.isStart = isStart;
    }
}

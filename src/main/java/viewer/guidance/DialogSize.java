/*
 * Immutable value holding a computed window width and height in pixels, with the orientation they
 * were computed for.
 */
package viewer.guidance;

/**
 * The size of the after-reading dialog window in pixels, and whether the screen is landscape.
 */
public final class DialogSize {
    public final int width;
    public final int height;
    public final boolean landscape;

    public DialogSize(int width, int height, boolean landscape) {
        this.width = width;
        this.height = height;
        this.landscape = landscape;
    }
}

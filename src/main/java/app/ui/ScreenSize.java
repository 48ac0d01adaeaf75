/*
 * A mutable pair: width and height are public and may change after construction.
 */
package app.ui;

/**
 * A screen or window size in pixels.
 */
public class ScreenSize {
    public int width;
    public int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

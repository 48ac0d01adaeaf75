package app.pagecurl;

public interface SizeChangeListener {

    /**
     * Called with new x and y values followed by the previous ones.
     */
    void onSizeChanged(int x, int y, int oldX, int oldY);
}

/*
 * Callbacks through which the slide renderer reports commits and requests renders.
 */
package app.pagecurl;

public interface PageTurnListener
{
    boolean pageChange(PageMoveEvent direction);
    void cancel();
    void render();
}

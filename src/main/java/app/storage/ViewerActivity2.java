/*
 * The single instance exists from class load; viewerController stays null until a caller sets it.
 */
package app.storage;

import app.ui.listeners.ViewerController;

/**
 * Holds the controller of the viewer that is open, so the shelf can tell it that the viewer ended.
 */
public final class ViewerActivity2 {
    private static final ViewerActivity2 instance = new ViewerActivity2();

    public ViewerController viewerController;

    public static ViewerActivity2 getInstance() {
        return instance;
    }
}

/*
 * A plain holder whose contents field stays null until a caller assigns it.
 */
package app.feature;

import app.afterreading.ViewerBook;

/**
 * The status of the content a viewer shows.
 */
public class ViewerStatus {
    public ViewerBook contents;
}

/*
 * Declares one call that returns the ViewerStatus, whose contents field holds the open ViewerBook.
 */
package app.feature;

/**
 * A viewer's access to the status of the open content, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface ViewerStatusFeature extends app.features.ContentsInfo {
    boolean isEnable();
    ViewerStatus getViewerStatus();
}

/*
 * Adds one call, completeSyncMarker, to the availability check that every feature has.
 */
package app.feature;

/**
 * A viewer's access to marker sync completion, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface ReadModeFeature extends app.features.ContentsInfo {
    boolean isEnable();
    void completeSyncMarker();
}

package app.feature;

/**
 * A viewer's access to marker sync completion, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface ReadModeFeature {
    boolean isEnable();
    void completeSyncMarker();
}

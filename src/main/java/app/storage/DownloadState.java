/*
 * Values written as names into downloadStates rows' state column.
 */
package app.storage;

public enum DownloadState {
    NONE,
    DOWNLOAD_END,
    DRM_END;
}

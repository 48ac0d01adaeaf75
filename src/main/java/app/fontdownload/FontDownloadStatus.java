/*
 * The outcomes a font download can report: cancelled, failed or finished.
 */
package app.fontdownload;

public enum FontDownloadStatus {
    DLFONT_CANCEL,
    DLFONT_FAILURE,
    DLFONT_FINISH
}

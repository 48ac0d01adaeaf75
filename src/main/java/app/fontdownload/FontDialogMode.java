/*
 * Selects the dialog texts and button handling in FontDialogListener: download, removal, or
 * download from the viewer.
 */
package app.fontdownload;

public enum FontDialogMode {
    FONT_DL,
    FONT_DEL,
    FONT_DL_VIEWER
}

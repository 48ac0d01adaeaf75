/*
 * Dialog outcomes; buildDialogContent returns NONE, SHOW or ACCESS_ERROR.
 */
package app.storage;

public enum DialogType {
    DIALOG_NONE,
    DIALOG_SHOW,
    DIALOG_ACCESS_ERROR,
    DIALOG_INVALID_PARAM
}

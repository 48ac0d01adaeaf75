/*
 * Callbacks that buildErrorDialogInfo uses to remove a content or report it as unsupported.
 */
package app.storage;

public interface ContentEventListener {
    public void onRemove(String contentsId);

    public void onNoSupportContent(String contentsId);
}

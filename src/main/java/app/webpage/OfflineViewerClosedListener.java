/*
 * When the offline viewer closes, the listener hands control straight to the activity's
 * returnToShelf and changes nothing itself.
 */
package app.webpage;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * オフライン時のBinBビューア終了リスナ。
 */
public final class OfflineViewerClosedListener implements WebIfHandler.OnOfflineClosedBinBViewerListener {

    public final WebPageBaseActivity activity;

    public OfflineViewerClosedListener(final WebPageBaseActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void OnOfflineClosedBinBViewer() {
        WebPageBaseActivity activity = this.activity;
        activity.returnToShelf();
    }
}

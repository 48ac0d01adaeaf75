package app.websearch;

import app.display.Logger2;
import app.storage.DomainListManager;

import jp.telbevo.reader.shelf.ShelfUtil;

/**
 * Work posted to run later against the activity: kind 0 restarts the shelf; any other kind
 * refreshes the domain list and clears handler.
 */
public final class DeferredWebAction implements Runnable {
    public final int kind;
    public final WebViewActivity owner;

    public DeferredWebAction(WebViewActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

	@Override
	public final void run() {

		switch (this.kind) {

		case 0:
			WebViewActivity activity = this.owner;

			ShelfUtil.restartShelf(activity);

			break;

		default:
			DomainListManager domainListManager = DomainListManager.getInstance();
			domainListManager.refreshDomainList();

			// Clearing handler allows later user changes to trigger startDelayedTask again.
			this.owner.handler = null;

			Logger2.log();
			break;
		}
	}
}

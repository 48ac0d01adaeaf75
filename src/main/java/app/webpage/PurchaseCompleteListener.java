/*
 * Marks the owning activity as needing an update when a purchase completes, by setting its
 * needUpdate flag.
 */
package app.webpage;

import jp.telbevo.reader.util.web.WebIfHandler;

public final class PurchaseCompleteListener implements WebIfHandler.OnPurchaseCompleteListener {
    public final WebPageBaseActivity activity;

    public PurchaseCompleteListener(WebPageBaseActivity webPageBaseActivity) {
        this.activity = webPageBaseActivity;
    }

    @Override
    public final void OnPurchaseComplete() {
        this.activity.needUpdate = true;
    }
}

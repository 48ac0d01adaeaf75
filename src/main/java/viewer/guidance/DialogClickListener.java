/*
 * One click handler serves all the dialog's buttons, told apart by kind. Every click ends in
 * dismissing the dialog. The coupon kind first reads what it needs from the owner (typed text,
 * book, offer id) and marks the guidance as shown. All reads of the owner come before the dismiss,
 * the step that releases it.
 */
package viewer.guidance;

import android.view.View;
import android.widget.EditText;

import app.afterreading.ShelfCategory;
import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * The after-reading dialog's buttons: kind 0 closes the dialog; kind 1 (the coupon button) keeps
 * the search text typed in input mode, opens the store's discount page for the book and the
 * stored offer (guidanceId) in place of the after-reading guidance and closes the dialog, which
 * releases it.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final AfterReadingDialog owner;
    public final int kind;

    public DialogClickListener(AfterReadingDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // A click that arrives after the dialog has been released does nothing.
        if (owner.dialog == null) {
            return;
        }
        // Typed text is saved only in input mode; a missing search field stores an empty string
        // rather than null.
        if (kind == 1 && owner.inputMode != 0) {
            EditText input = owner.dialog.findViewById(R.id.cpnSearchTextID);
            owner.inputText = input != null ? input.getText().toString() : "";
        }
        if (kind == 1) {
            // The store page variant as the viewer's store link picks it: SHELF 2, RECOMMEND 4, else 1.
            int type = owner.book.shelfCategory == ShelfCategory.SHELF ? 2 : owner.book.shelfCategory == ShelfCategory.RECOMMEND ? 4 : 1;
            ((ViewerBaseActivity) owner.activity).showStoreAccessActivity(WebViewUtil.getBLSiteURLDiscountCoupon(owner.book.getTitleID(),
                    owner.book.getVolNo(), Integer.toString(owner.guidanceId), type), owner.book.getContentsID());
            // Recorded before the dismiss below, which runs the release.
            owner.guidanceShown = true;
        }
        // Both kinds end here; kind 0 comes straight to this line.
        owner.dialog.dismiss();
    }
}

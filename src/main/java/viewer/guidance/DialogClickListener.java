package viewer.guidance;

import android.view.View;
import android.widget.EditText;

import jp.telbevo.reader.R;

/**
 * The after-reading dialog's buttons: kind 0 closes the dialog; kind 1 (the coupon button) keeps
 * the search text typed in input mode and closes the dialog, which releases it.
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
        if (owner.dialog == null) {
            return;
        }
        if (kind == 1 && owner.inputMode != 0) {
            EditText input = owner.dialog.findViewById(R.id.cpnSearchTextID);
            owner.inputText = input != null ? input.getText().toString() : "";
        }
        owner.dialog.dismiss();
    }
}

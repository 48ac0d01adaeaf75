/*
 * Shows a dialog whose message is rendered from HTML with tappable links; the back key cannot
 * close it, and it is shown at once. The shorter constructors delegate to the full one, where a
 * second button id of 0 means no negative button.
 */
package app.dialog;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BSShelfDetailConfigActivity;

// HTML付きダイアログ
public final class HtmlDialog {

    public AlertDialog dialog = null;

    public HtmlDialog(final Context context, final int title, final String messageHtml, final int button1, final DialogInterface.OnClickListener listener1) {
        this(context, title, messageHtml, button1, 0, listener1, null);
    }

    public HtmlDialog(final BSShelfDetailConfigActivity context, final int title, final int messageId, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2) {
        this(context, title, context.getString(messageId), R.string.ok, R.string.cancel, listener1, listener2);
    }

    public HtmlDialog(final Context context,
                      final int title, final String messageHtml, final int button1, final int button2, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2) {

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(title);
        // Html.fromHtml turns the markup into styled text; links only become tappable once the
        // movement method below is set.
        builder.setMessage(Html.fromHtml(messageHtml));

        builder.setPositiveButton(button1, listener1);
        // 0 is the no-button value that the one-button constructor passes.
        if (button2 != 0) builder.setNegativeButton(button2, listener2);

        // 戻るボタン、検索ボタン無効化
        builder.setOnKeyListener(new SearchKeyListener(3));
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();

        // リンクの有効化
        final TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        // The message TextView exists only after show() builds the layout, so it is looked up
        // afterwards.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

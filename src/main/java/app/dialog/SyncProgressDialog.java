/*
 * An AlertDialog that lays out its own progress views when it is created, in the style chosen
 * beforehand. Values set before onCreate wait in fields and are applied once the views exist;
 * after that they go straight to the views. In the horizontal style each change posts message 0 to
 * an ActionMessageHandler, which refreshes the count and percent text on the UI thread, with at
 * most one message pending at a time.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import app.storage.ActionMessageHandler;

/**
 * Progress dialog with a spinner or a horizontal bar; the bar style shows the count and the percent
 * under the bar. The views are public: ActionMessageHandler (type 1) writes them on the UI thread.
 */
public class SyncProgressDialog extends AlertDialog {
    public ProgressBar progressBar;
    public TextView message;
    public TextView progressText;
    public TextView percentText;
    public String progressFormat = "%1d/%2d";
    public NumberFormat progressPercentFormat = NumberFormat.getPercentInstance();
    private ActionMessageHandler viewUpdateHandler;
    private View customTitle;
    private CharSequence pendingMessage;
    /**
     * Read only in onCreate, so setProgressStyle must be called before the dialog is first shown.
     */
    private int progressStyle = android.app.ProgressDialog.STYLE_SPINNER;
    private int max;
    private int progress;
    private boolean indeterminate;
    /**
     * True between onStart and onStop; setProgress writes to the bar only then.
     */
    private boolean hasStarted;

    public SyncProgressDialog(Context context) {
        super(context);
    }

    public SyncProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        // 16dp in pixels, for example 32 at a density of 2.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        if (progressStyle == android.app.ProgressDialog.STYLE_HORIZONTAL) {
            // Only the horizontal style gets a handler, so the spinner style never posts text
            // updates.
            viewUpdateHandler = new ActionMessageHandler(this, 1);
            root.setOrientation(LinearLayout.VERTICAL);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            LinearLayout numbers = new LinearLayout(context);
            progressText = new TextView(context);
            percentText = new TextView(context);
            // Width 0 with weight 1 lets the percent text take the spare width and pushes the
            // count to the right end; -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
            numbers.addView(percentText, new LinearLayout.LayoutParams(0, -2, 1f));
            numbers.addView(progressText);
            root.addView(message);
            root.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
            root.addView(numbers, new LinearLayout.LayoutParams(-1, -2));
        } else {
            progressBar = new ProgressBar(context);
            root.addView(progressBar);
            root.addView(message);
        }
        // setView comes before super.onCreate, where AlertDialog builds its content from this
        // root.
        setView(root);
        // Stored values are replayed now that the bar exists; zero values and a null message need
        // no replay.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // Applied every time, since false is a real state too.
        setIndeterminate(indeterminate);
        // Posts a first text update so the numbers show before any progress change.
        onProgressChanged();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        hasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        hasStarted = false;
    }

    public void setProgress(int value) {
        if (hasStarted) {
            progressBar.setProgress(value);
            onProgressChanged();
        } else {
            // Before onStart the value is only stored.
            progress = value;
        }
    }

    public int getProgress() {
        // These getters fall back to the stored fields until onCreate has made the bar.
        return progressBar != null ? progressBar.getProgress() : progress;
    }

    public void setMax(int value) {
        // Before onCreate the value is stored, and onCreate replays it.
        if (progressBar != null) {
            progressBar.setMax(value);
            onProgressChanged();
        } else {
            max = value;
        }
    }

    public int getMax() {
        return progressBar != null ? progressBar.getMax() : max;
    }

    public void setIndeterminate(boolean value) {
        if (progressBar != null) {
            progressBar.setIndeterminate(value);
        } else {
            indeterminate = value;
        }
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    @Override
    public void setMessage(CharSequence text) {
        // Before onCreate the text waits in pendingMessage.
        if (message != null) {
            message.setText(text);
        } else {
            pendingMessage = text;
        }
    }

    @Override
    public void setCustomTitle(View view) {
        // Kept so that setCustomTitleText can change it later.
        customTitle = view;
        super.setCustomTitle(view);
    }

    /** Replaces the text of a custom title set as a TextView; other titles stay as they are. */
    public void setCustomTitleText(CharSequence text) {
        if (customTitle instanceof TextView) {
            ((TextView) customTitle).setText(text);
        }
    }

    public TextView getProgressNumber() {
        return progressText;
    }

    public TextView getProgressPercent() {
        return percentText;
    }

    private void onProgressChanged() {
        // Skips posting while a message 0 is still queued, so a burst of changes leads to a single
        // text refresh.
        if (viewUpdateHandler != null && !viewUpdateHandler.hasMessages(0)) {
            viewUpdateHandler.sendEmptyMessage(0);
        }
    }

    public boolean isIndeterminate() {
        return progressBar != null ? progressBar.isIndeterminate() : indeterminate;
    }
}

/*
 * Shows a font size dialog for the viewer settings and stores the chosen size when the dialog is
 * closed with the positive button. onClick builds the dialog from an inflated layout, sets the
 * indicator and the increase and decrease buttons from the current fontSize, and remembers which
 * dialog button was pressed. onDismiss then turns fontSizeIndex back into a FontSize, saves it to
 * ViewerSettings and the preference store, and notifies appContext. fontSize, preferenceKey,
 * activity and appContext must be assigned before the dialog is opened or dismissed.
 */
package jp.telbevo.reader.viewer.config;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

import app.model.FontSize;
import app.model.AppContext;
import app.model.FontSizeClickListener;

import app.prefs.ViewerSettings;

import jp.telbevo.reader.R;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;
import jp.telbevo.reader.viewer.config.parts.Indicator;

/**
 * フォントサイズ設定のカスタムPreference.
 */
public class ViewerFontSizeSettingPreference extends DialogPreference implements
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /** このPreferenceのキー. */
    public String preferenceKey;

    /** Activityインスタンス. */
    public ViewerDetailConfigComposeActivity activity;

    /** ダイアログビルダー. */
    public AlertDialog.Builder dialogBuilder;

    /** 設定変更リスナ. */
    public AppContext appContext;

    /** ダイアログ. */
    public AlertDialog dialog;

    /** 押されたボタンのID. */
    public int selectedButton;

    /** フォントサイズインジケータ. */
    public Indicator indicator;

    public FontSize fontSize;

    /** 選択時のフォントインデックス. */
    public int fontSizeIndex;

    public Button increaseButton;
    public Button decreaseButton;
    /**
     * コンストラクタ.
     * @param context      Context
     * @param attrs        属性
     */
    public ViewerFontSizeSettingPreference(final Context context,
                                                final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick() {
        // A second tap while the dialog is showing is ignored, so only one dialog exists at a
        // time.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        dialogBuilder = AlertDialogFactory.createBuilder(getContext())
            .setTitle(getDialogTitle())
            .setIcon(getDialogIcon())
            .setPositiveButton(getPositiveButtonText(), this)
            .setNegativeButton(getNegativeButtonText(), this);

        PreferenceManager manager = getPreferenceManager();
        // The preference store is switched to the viewerPreference file before anything is
        // persisted in onDismiss.
        manager.setSharedPreferencesName("viewerPreference");

        final LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.viewer_font_setting, null);
        increaseButton =
            (Button) view.findViewById(R.id.viewer_font_size_increase_button);
        decreaseButton =
            (Button) view.findViewById(R.id.viewer_font_size_decrease_button);
        indicator =
            (Indicator) view.findViewById(R.id.viewer_font_size_indicator);

        // The index is one less than the enum ordinal, so the constant at ordinal 1 becomes index
        // 0, the lowest position on the indicator.
        fontSizeIndex = fontSize.ordinal() - 1;
        indicator.selectPosition(fontSizeIndex);
        updateButtons(fontSizeIndex);

        increaseButton
            .setOnClickListener(new FontSizeClickListener(this, 0));
        decreaseButton
            .setOnClickListener(new FontSizeClickListener(this, 1));

        dialogBuilder.setView(view);
        // Reset so that closing the dialog without pressing a button, for example with the back
        // key, is not taken as the positive button.
        selectedButton = 0;
        dialog = dialogBuilder.create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    public final void updateButtons(int fontSizeIndex) {
        // Indexes run from 0 to 15: at 15 or more only decrease stays enabled, at 0 or less only
        // increase, and in between both.
        if (fontSizeIndex >= 15) {
            increaseButton.setEnabled(false);
            decreaseButton.setEnabled(true);
        } else if (fontSizeIndex <= 0) {
            increaseButton.setEnabled(true);
            decreaseButton.setEnabled(false);
        } else {
            increaseButton.setEnabled(true);
            decreaseButton.setEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // 選択されたボタンを覚えておく.
        selectedButton = which;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // Cleared first so the next onClick builds a fresh dialog.
        this.dialog = null;
        boolean fedbackResult = false;
        // OKボタン以外で閉じられたらここで処理を終了.
        switch (selectedButton) {
        case DialogInterface.BUTTON_POSITIVE:
            break;
        default:
            fedbackResult = true;
            break;
        }

        if (fedbackResult) {
            return;
        }

        String key = preferenceKey;

        // Picks the constant whose ordinal minus one equals fontSizeIndex, so index 3 selects the
        // constant at ordinal 4; if none matches, fontSize keeps its earlier value.
        for (FontSize fs : FontSize.values()) {
            if ((fs.ordinal() - 1) == fontSizeIndex) {
                fontSize = fs;
            }
        }

        ViewerSettings.INSTANCE.setFontSize(activity, fontSize);
        ViewerSettings.resetViewerPrefs();

        // The key saved before ViewerSettings is updated is set again, so the persisted string
        // lands under the preference key and the listener is told that same key.
        setKey(key);
        persistString(fontSize.name());
        if (getSharedPreferences() != null) {
            appContext.onSharedPreferenceChanged(getSharedPreferences(), key);
        }
    }
}

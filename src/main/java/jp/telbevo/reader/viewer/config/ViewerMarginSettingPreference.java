/*
 * Shows a dialog of margin buttons for the viewer settings and stores the margin size of the
 * chosen button when the dialog is closed with the positive button. onClick inflates a four-button
 * layout on full tablets and a three-button layout on other devices, marks the button matching the
 * stored margin index, and records the pressed dialog button. onDismiss then maps selectedButton's
 * ID through buttonIds to a MarginSize, saves it and notifies appContext. marginButtons,
 * buttonIds, activity and appContext must be assigned before use.
 */
package jp.telbevo.reader.viewer.config;

import app.dialog.MarginButtonListener;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

import app.display.DeviceUtil;

import app.model.MarginSize;
import app.model.AppContext;

import app.prefs.ViewerSettings;

import java.util.ArrayList;
import java.util.Iterator;

import jp.telbevo.reader.R;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;

/**
 * インデント設定のカスタムPreference.
 */
public class ViewerMarginSettingPreference extends DialogPreference implements
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /** ダイアログビルダー. */
    public AlertDialog.Builder dialogBuilder;

    /** ダイアログ. */
    public AlertDialog dialog;

    /** Activityインスタンス. */
    public ViewerDetailConfigComposeActivity activity;

    /** 選択時のインデントボタン. */
    public ImageButton selectedButton;

    /** 設定変更リスナ. */
    public AppContext appContext;

    /** 選択時のインデントボタンIDリスト. */
    public int[] buttonIds;
    
    /** 押されたダイアログボタン. */
    public int selectedButtonIndex;

    /** 生成されたインデントButtonリスト. */
    public ArrayList marginButtons;

    /**
     * コンストラクタ.
     * @param context                  コンテキスト
     * @param attrs                    属性
     */
    public ViewerMarginSettingPreference(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    /** {@inheritDoc} */
        @Override
    public final void onClick() {
        // ダイアログが開いていたら何もしない.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }

        // ダイアログ作成.
        dialogBuilder = AlertDialogFactory.createBuilder(getContext())
            .setTitle(getDialogTitle())
            .setIcon(getDialogIcon())
            .setPositiveButton(getPositiveButtonText(), this)
            .setNegativeButton(getNegativeButtonText(), this);

        // ダイアログのレイアウト作成.
        final ArrayList buttons = marginButtons;
        final Context context = getContext();
        final PreferenceManager manager = getPreferenceManager();
        manager.setSharedPreferencesName("viewerPreference");

        final LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tempView = null;
        View view = null;
        final ViewerDetailConfigComposeActivity configActivity = activity;
        
        // Each found button is added to marginButtons, and every entry in that list then gets a
        // MarginButtonListener with argument 2.
        switch (DeviceUtil.getDeviceType()) {
        case DEVICE_TABLET_FULL:
            tempView = inflater.inflate(R.layout.viewer_margin_setting_7, null);
            buttons.add((ImageButton) tempView.findViewById(R.id.width_0_button));
            buttons.add((ImageButton) tempView.findViewById(R.id.width_1_button));
            buttons.add((ImageButton) tempView.findViewById(R.id.width_2_button));
            buttons.add((ImageButton) tempView.findViewById(R.id.width_3_button));
            view = tempView;
            break;
        default:
            tempView = inflater.inflate(R.layout.viewer_margin_setting_5, null);
            buttons.add((ImageButton) tempView.findViewById(R.id.width_1_button));
            buttons.add((ImageButton) tempView.findViewById(2131296873));
            buttons.add((ImageButton) tempView.findViewById(R.id.width_2_button));
            view = tempView;
            break;
        }

        Iterator iterator = buttons.iterator();
        while (iterator.hasNext()) {
            ((ImageButton) iterator.next()).setOnClickListener(new MarginButtonListener(this, 2));
        }

        // The stored index selects an ID from buttonIds, which must therefore hold at least index
        // + 1 entries; the button with that ID is looked up in the inflated view and shown
        // selected.
        int index = ViewerSettings.readMarginIndex(configActivity);

        final int id = buttonIds[index];
        selectedButton = (ImageButton) view.findViewById(id);
        selectedButton.setSelected(true);

        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.setOnDismissListener(this);
        // Reset before showing so that a dismissal without a button press, such as with the back
        // key, is treated as a cancel.
        selectedButtonIndex = 0;
        dialog.show();
    }

    /** {@inheritDoc} */
        @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // 選択されたボタンを覚えておく.
        selectedButtonIndex = which;
    }

    /** {@inheritDoc} */
        @Override
    public final void onDismiss(final DialogInterface dialog) {
        // Cleared first so the next onClick can open a new dialog.
        this.dialog = null;
        boolean fedbackResult = false;
        // OKボタン以外で閉じられたらここで処理を終了.
        switch (selectedButtonIndex) {
        case DialogInterface.BUTTON_POSITIVE:
            break;
        default:
            fedbackResult = true;
            break;
        }
        final Context context = activity;

        // OKボタンがクリックされたら設定を更新する.
        if (!fedbackResult) {
            final String key = context.getString(R.string.VIEWER_MARGIN_KEY);

            final int selectedButtonId = selectedButton.getId();
            final int[] ids = buttonIds;
            // The counter starts at 1, so buttonIds[k] maps to MarginSize.values()[k + 1]: a
            // selected button matching buttonIds[2] stores the constant at ordinal 3. MarginSize
            // therefore needs at least buttonIds.length + 1 constants, and an ID with no match in
            // buttonIds stores nothing.
            int indentIndex = 1;
            for (int buttonId : ids) {
                if (buttonId == selectedButtonId) {
                    MarginSize margin = MarginSize.values()[indentIndex];
                    ViewerSettings.INSTANCE.setMargin(context, margin);
                    // 値が変化したので、インタフェースへ通知する.
                    ViewerSettings.resetViewerPrefs();
                    // The margin's toString value is persisted under the VIEWER_MARGIN_KEY string,
                    // and appContext is told of that key only when a preference store is present.
                    setKey(key);
                    persistString(margin.toString());
                    if (getSharedPreferences() != null) {
                        appContext.onSharedPreferenceChanged(getSharedPreferences(), key);
                    }
                }
                indentIndex++;
            }
        }
    }
}

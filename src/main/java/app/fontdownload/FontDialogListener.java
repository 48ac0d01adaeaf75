/*
 * Shows a two-button confirmation dialog about downloading or removing two fonts, with texts and
 * behaviour chosen by the mode given at construction. createDialog must run first: it builds,
 * shows and stores the dialog, with this object as the listener for both buttons, and in viewer
 * mode it loads the skip preferences. onClick sends the negative button (-2) to the skip flag and
 * cancel analytics. It sends the positive button (-1) either to adding both font families to
 * selectedFonts or to removing them through DeviceUtil, and logs the outcome. Any other button
 * value falls through to a warning log.
 */
package app.fontdownload;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.display.DeviceUtil;
import app.display.Logger2;

import app.base.ActivityContext;

import app.prefs.FontSkipPreferences;

import app.model.FontFamily;

import app.analytics.AnalyticsTracker;

import app.helper.PreferenceEditor;

import app.alert.AlertDialogFactory;

import java.util.ArrayList;

public final class FontDialogListener implements DialogInterface.OnClickListener {
    /**
     * The positive button fills this with the two font families in both download modes. Nothing
     * here clears it, so each positive press appends both again.
     */
    public final ArrayList selectedFonts = new ArrayList();
    public final Context context;
    public final FontDialogMode mode;

    public FontDialogListener(ActivityContext activityContext, FontDialogMode fontDialogMode) {
        this.context = activityContext;
        this.mode = fontDialogMode;
    }

    public final AlertDialog createDialog() {
        Context context = this.context;
        AlertDialog.Builder builder_I = AlertDialogFactory.createBuilder(context);
        // Both buttons share this listener, and onClick tells them apart by the which value
        // DialogInterface passes: -1 for positive, -2 for negative.
        builder_I.setPositiveButton(context.getString(2131820625), this);
        builder_I.setNegativeButton(context.getString(2131820626), this);
        FontDialogMode fontDialogMode = FontDialogMode.FONT_DL;
        FontDialogMode fontDialogMode2 = this.mode;
        // FONT_DL and FONT_DL_VIEWER show the same title and message. Only FONT_DEL reaches the
        // innermost else with its own texts.
        if (fontDialogMode2 == fontDialogMode) {
            builder_I.setTitle(context.getString(2131820589));
            builder_I.setMessage(2131820812);
        } else {
            if (fontDialogMode2 == FontDialogMode.FONT_DL_VIEWER) {
                // loadFontSkip runs before instance is read, so viewerConfig receives the loaded
                // state. It is assigned only in viewer mode and stays null in the other modes.
                FontSkipPreferences.loadFontSkip();
                FontSkipPreferences fontSkipPreferences = FontSkipPreferences.instance;
                this.viewerConfig = fontSkipPreferences;
                builder_I.setTitle(context.getString(2131820589));
                builder_I.setMessage(2131820812);
            } else {
                builder_I.setTitle(context.getString(2131820590));
                builder_I.setMessage(2131820811);
            }
        }
        // The dialog is stored before show, so the returned reference and this.alertDialog are the
        // same shown dialog.
        AlertDialog alertDialogCreate = builder_I.create();
        this.alertDialog = alertDialogCreate;
        alertDialogCreate.show();
        return this.alertDialog;
    }

    public FontSkipPreferences viewerConfig;

    public AlertDialog alertDialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FontDialogMode localFontDialogMode = this.mode;
        switch (which) {
            // Negative button.
            case -2: {
                boolean viewer = localFontDialogMode == FontDialogMode.FONT_DL_VIEWER;
                // Only viewer mode persists DL_FONT_SKIP as true, and it logs no analytics event.
                if (viewer) {
                    PreferenceManager2 mgr = PreferenceManager2.getInstance();
                    PreferenceEditor.putBoolean(mgr, "DL_FONT_SKIP", true, PreferenceKey.DL_FONT_SKIP_PREFERENCE, PreferenceKey.DL_FONT_SKIP_PREFERENCE);
                }
                FontDialogMode download = FontDialogMode.FONT_DL;
                // The cancel event goes to download_font or remove_font depending on the mode,
                // each with select=cancel.
                if (localFontDialogMode == download) {
                    Bundle bundlePutString = PreferenceEditor.createBundle("select", "cancel");
                    AnalyticsTracker.getInstance().logEvent("download_font", bundlePutString);
                    return;
                } else {
                    if (localFontDialogMode == FontDialogMode.FONT_DEL) {
                        Bundle bundlePutString2 = PreferenceEditor.createBundle("select", "cancel");
                        AnalyticsTracker.getInstance().logEvent("remove_font", bundlePutString2);
                        return;
                    }
                    return;
                }
            }
            // Positive button.
            case -1: {
                FontFamily fontFamily = FontFamily.TUKUSHI_MINCHO;
                ArrayList arrayList = this.selectedFonts;
                // Both download modes add the fonts, but only FONT_DL logs the ok event.
                boolean x = localFontDialogMode == FontDialogMode.FONT_DL || localFontDialogMode == FontDialogMode.FONT_DL_VIEWER;
                if (x) {
                    arrayList.add(fontFamily);
                    arrayList.add(FontFamily.TUKUSHI_GOTHIC);
                    if (localFontDialogMode == FontDialogMode.FONT_DL) {
                        Bundle bundlePutString3 = PreferenceEditor.createBundle("select", "ok");
                        AnalyticsTracker.getInstance().logEvent("download_font", bundlePutString3);
                    }
                    return;
                } else {
                    // This branch is FONT_DEL, and it passes both families to
                    // DeviceUtil.removeFont in turn.
                    DeviceUtil.removeFont(this.context, fontFamily);
                    DeviceUtil.removeFont(this.context, FontFamily.TUKUSHI_GOTHIC);
                    // Built directly rather than through createBundle, but it carries the same
                    // select=ok pair.
                    Bundle bundlePutString5 = new Bundle();
                    bundlePutString5.putString("select", "ok");
                    AnalyticsTracker.getInstance().logEvent("remove_font", bundlePutString5);
                    return;
                }
            }
        }
        // Reached only for which values other than -1 and -2, because both cases return.
        Logger2.warn();
    }

}

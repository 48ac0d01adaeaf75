/*
 * A non-cancelable progress dialog for a FontDownloadController's font work, with its number and
 * percent labels hidden. isShowing stays true from show until hide or dismiss runs on this object.
 * When the dialog leaves its window, it calls cancel on the controller's font manager.
 */
package app.fontdownload;

import app.storage.FontManager;

import android.content.Context;
import android.os.Bundle;

import app.dialog.SyncProgressDialog;

import app.error.DatabaseException;
import app.error.DownloadException;
import app.error.ServerException;

import app.download.FontDownloadController;

import app.display.Logger2;

import java.util.Objects;

/**
 * Reports visibility from its own flag, set in show and cleared in hide and dismiss, rather than the
 * window state.
 */
public final class FontProgressDialog extends SyncProgressDialog {
    public boolean showing = false;
    public final FontDownloadController host;

    public FontProgressDialog(FontDownloadController controller, Context context) {
        super(context, 2131886616);
        this.host = controller;
    }

    @Override
    public final void hide() {
        boolean z = false;
        super.hide();
        this.showing = z;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        this.showing = false;
    }

    @Override
    public final boolean isShowing() {
        return this.showing;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.showing = false;
        try {
            // 8 is View.GONE, so the labels take no layout space. Any failure reaching them is
            // logged, and the dialog still finishes building.
            getProgressNumber().setVisibility(8);
            getProgressPercent().setVisibility(8);
        } catch (Exception e) {
            Logger2.error(e);
        }
        // Back presses and outside taps cannot cancel it.
        setCancelable(false);
    }

    @Override
    public final void onDetachedFromWindow() {
        Logger2.trace();
        super.onDetachedFromWindow();
        // A DownloadException, DatabaseException or ServerException from cancel is logged and
        // swallowed, so detaching does not propagate them.
        try {
            if (false) {
                throw (DownloadException) null;
            }
            if (false) {
                throw (DatabaseException) null;
            }
            if (false) {
                throw (ServerException) null;
            }
            ((FontManager) this.host.fontManager).cancel();
        } catch (DownloadException e) {
            Logger2.error(e);
        } catch (DatabaseException e2) {
            Logger2.error(e2);
        } catch (ServerException e3) {
            Logger2.error(e3);
        }
    }

    @Override
    public final void setMessage(CharSequence charSequence) {
        super.setMessage(charSequence);
        Objects.toString(charSequence);
        Logger2.trace();
    }

    @Override
    public final void show() {
        // Progress resets to 0 before showing, so a reused dialog does not start at its previous
        // value.
        setProgress(0);
        super.show();
        this.showing = true;
    }
}

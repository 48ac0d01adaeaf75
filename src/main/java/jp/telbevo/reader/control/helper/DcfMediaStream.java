/*
 * Reads a DRM-protected DCF file through a MediaStream and gives DrmFileAccessor callers byte
 * reads and seeks. The constructor opens the stream only after the license check for the content
 * id passes. Otherwise it throws a DrmException with the support recommendation text. On stream
 * errors, the methods record the failing step in the manager singleton's lastStep, set
 * crash-report keys from the book in the activity, and report the exception.
 */
package jp.telbevo.reader.control.helper;

import app.storage.MarlinManager;
import app.storage.RecommendationType;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.media.MediaStream;

import app.display.DrmErrorCode;
import app.display.Logger2;

import app.afterreading.DelegateViewer;
import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;

import app.error.DrmException;

import java.io.File;
import java.io.IOException;

import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.shelf.BSFragmentActivity;

public final class DcfMediaStream extends DrmFileAccessor {
    /**
     * Used only by setCrashKeys to find the book being read.
     */
    public Activity activity = null;
    public String filePath = null;
    /**
     * Stays null if construction hit a NullPointerException; reads and seeks then throw
     * IOException.
     */
    public MediaStream mediaStream = null;

    public DcfMediaStream(File file, Activity activity2, String ci) throws DrmException {
        this.filePath = file.getAbsolutePath();
        MediaStream.SourceType sType = MediaStream.SourceType.DCF;
        this.activity = activity2;

        if (MarlinManager.getInstance().checkLicense(ci)) {
            try {
                MediaStream.FormatInfoGeneric formatInfo = null;
                if (sType == MediaStream.SourceType.AES128CBC) {
                    formatInfo = new MediaStream.FormatInfoGeneric();
                    formatInfo.content_id = ci;
                    formatInfo.license_data = null;
                    formatInfo.ms3_url = null;
                    formatInfo.clear_text_size = 0;
                }
                this.mediaStream = new MediaStream("file://" + this.filePath, sType, formatInfo);
            } catch (ErrorCodeException e) {
                e.getMessage();
                Logger2.debug();

                MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_new;

                setCrashKeys();
                MarlinManager.recordWasabiException(e, this.filePath);

                throw new DrmException(MarlinManager.formatErrorWithRecommendation(e), 0);
            } catch (NullPointerException e2) {
                Logger2.logException(e2);
            }
        } else {
            throw new DrmException(MarlinManager.getRecommendationText(RecommendationType.RECOMMEND_CONTACT_SUPPORT), 0);
        }
    }

    @Override
    public final int readBytes(byte[] buff) throws IOException {
        if (this.mediaStream == null) {
            throw new IOException();
        }
        int result = 0;
        try {
            result = this.mediaStream.read(buff);
            return result;
        } catch (ErrorCodeException e) {
            MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_read_arg1;

            setCrashKeys();
            MarlinManager.recordWasabiException(e, this.filePath);

            return result;
        }
    }

    @Override
    public final void seekTo(long offset, int whence) throws IOException {
        if (this.mediaStream == null) {
            throw new IOException();
        }

        switch (whence) {
            case 0:
                try {
                    this.mediaStream.seek(offset);
                    return;
                } catch (ErrorCodeException e) {
                    MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_seek;

                    setCrashKeys();
                    MarlinManager.recordWasabiException(e, (String) null);

                    throw new IOException();
                }
            case 1:
                try {
                    this.mediaStream.seek(this.mediaStream.tell() + offset);
                    return;
                } catch (ErrorCodeException e2) {
                    MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_tell_seek;

                    MarlinManager.recordWasabiException(e2, (String) null);

                    throw new IOException();
                }
            case 2:
                try {
                    this.mediaStream.seek(this.mediaStream.getSize() + offset);
                    return;
                } catch (ErrorCodeException e3) {
                    MarlinManager.getInstance().lastStep = DrmErrorCode.MediaStream_tell_seek;

                    MarlinManager.recordWasabiException(e3, (String) null);

                    throw new IOException();
                }
            default:
                return;
        }
    }

    /**
     * Takes the book from a ViewerBaseActivity's contents or a BSFragmentActivity's delegate
     * viewer. It sets title_id, vol_no, and a sample flag that is true for store-sample and
     * recommend shelves. Any exception is swallowed, so reporting cannot replace the error being
     * handled.
     */
    public final void setCrashKeys() {
        try {
            ViewerBook book = null;
            if (this.activity instanceof ViewerBaseActivity) {
                book = ((ViewerBaseActivity) this.activity).getViewerContents();
            } else if (this.activity instanceof BSFragmentActivity) {
                DelegateViewer dv = ((BSFragmentActivity) this.activity).getDelegateViewer();
                if (dv != null) {
                    book = dv.contents;
                }
            }
            if (book != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("title_id", book.getTitleID());
                FirebaseCrashlytics.getInstance().setCustomKey("vol_no", book.getVolNo());

                FirebaseCrashlytics.getInstance().setCustomKey("sample", book.shelfCategory == ShelfCategory.STORE_SAMPLE || book.shelfCategory == ShelfCategory.RECOMMEND);
            }
        } catch (Exception e) {
        }
    }
}

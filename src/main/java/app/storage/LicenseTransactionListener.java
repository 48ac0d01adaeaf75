/*
 * Listens to DRM transactions run through MarlinManager. Received license data is stored in a
 * LicenseStore under the sample or book tag, chosen by bbLicense. If storing fails, or a
 * transaction ends with a non-zero status, the failing step is recorded on the manager and a
 * formatted error is placed in MarlinManager.pendingLicenseError. The begin and progress callbacks
 * only log.
 */
package app.storage;

import app.display.DrmErrorCode;
import app.display.Logger2;
import app.error.DataException;
import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.drm.TransactionListener;
import com.quasaza.wasabi.drm.TransactionType;
import com.quasaza.wasabi.licensestore.LicenseStore;

import java.util.ResourceBundle;

public final class LicenseTransactionListener implements TransactionListener {
    public final MarlinManager manager;
    public final boolean bbLicense;

    public LicenseTransactionListener(MarlinManager manager, boolean bbLicense) {
        this.manager = manager;
        this.bbLicense = bbLicense;
    }

    public void onTransactionBegin(TransactionType transactionType) {
        ResourceBundle resources = MarlinManager.resources;
        transactionType.toString();
        Logger2.debug();
    }

    public void onLicenseDataReceived(byte[] licenseData) {
        ResourceBundle resources = MarlinManager.resources;
        licenseData.toString();
        Logger2.debug();
        try {
            String str;
            // bbLicense selects sampleTag; otherwise the license goes under bookTag.
            if (this.bbLicense) {
                str = MarlinManager.sampleTag;
            } else {
                str = MarlinManager.bookTag;
            }
            LicenseStore licenseStore = new LicenseStore();
            // The bytes become a String in the platform default charset before they are stored.
            licenseStore.addLicense(new String(licenseData), str);
            licenseStore.close();
        } catch (ErrorCodeException e) {
            // The step is set before the exception is recorded, and the pending error is formatted
            // from the exception itself.
            this.manager.lastStep = DrmErrorCode.LicenseStore_addLicense;
            MarlinManager.recordWasabiException(e, null);
            MarlinManager.pendingLicenseError = MarlinManager.formatErrorWithRecommendation(e);
        }
    }

    public void onTransactionProgress(TransactionType transactionType, int progress, int total) {
        ResourceBundle resources = MarlinManager.resources;
        Logger2.debug();
    }

    public void onTransactionEnd(TransactionType transactionType, int status, String msgInfo, String notes) {
        ResourceBundle resources = MarlinManager.resources;
        Logger2.debug();
        // Zero means success; any other status is wrapped in a DataException with code 2, and the
        // pending error is formatted from the status.
        if (status != 0) {
            this.manager.lastStep = DrmErrorCode.Engine_TransactionListener;
            MarlinManager.recordListenerException(new DataException(msgInfo, 2), status);
            MarlinManager.pendingLicenseError = MarlinManager.formatErrorCode(status);
        }
    }
}

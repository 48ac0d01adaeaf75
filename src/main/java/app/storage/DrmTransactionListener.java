/*
 * Logs each stage of a DRM engine transaction through MarlinManager.logMessage, writing "null"
 * when the type is missing, and records the error on the manager when a transaction ends with a
 * failure.
 */
package app.storage;

import app.display.DrmErrorCode;
import app.display.Logger2;
import app.error.DataException;
import com.quasaza.wasabi.drm.TransactionListener;
import com.quasaza.wasabi.drm.TransactionType;

import java.util.ResourceBundle;

/**
 * MARLIN BB transaction listener.
 */
public final class DrmTransactionListener implements TransactionListener {

    public final MarlinManager manager;

    public DrmTransactionListener(MarlinManager manager) {
        this.manager = manager;
    }

    /**
     * License data only triggers a debug log; the bytes are not stored.
     */
    @Override
    public final void onLicenseDataReceived(byte[] bytes) {
        ResourceBundle resources = MarlinManager.resources;
        bytes.toString();
        Logger2.debug();
    }

    @Override
    public final void onTransactionBegin(TransactionType type) {
        String transType = type != null ? type.toString() : "null";
        ResourceBundle resources = MarlinManager.resources;
        Logger2.debug();
        MarlinManager.logMessage("marlinAcquireRegistration: Transaction Type: " + transType);
    }

    @Override
    public final void onTransactionEnd(TransactionType type, int status, String subStatus, String message) {
        ResourceBundle resources = MarlinManager.resources;
        Logger2.debug();
        String transType = type != null ? type.toString() : "null";
        MarlinManager.logMessage("marlinAcquireRegistration: Transaction End: " + transType + " " + status + " , " + subStatus);
        // Any nonzero status counts as a failure: the step is recorded on the manager, a listener
        // exception is built from the sub-status together with the status code, and the formatted
        // status becomes the pending error message. Status 0 is only logged.
        if (status != 0) {
            this.manager.lastStep = DrmErrorCode.Engine_TransactionListener_BB;
            MarlinManager.recordListenerException(new DataException(subStatus, 2), status);
            MarlinManager.pendingErrorMessage = MarlinManager.formatErrorCode(status);
        }
    }

    @Override
    public final void onTransactionProgress(TransactionType type, int stage, int total) {
        ResourceBundle resources = MarlinManager.resources;
        Logger2.debug();
        String transType = type != null ? type.toString() : "null";
        MarlinManager.logMessage("marlinAcquireRegistration: Transaction Step: " + transType + " " + stage + " of " + total);
    }
}

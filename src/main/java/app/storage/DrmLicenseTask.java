/*
 * Acquires a DRM license for one downloaded book, then settles that download's row in
 * DownloadManager.downloadStates and reports completion through the shared DownloadCallback.
 * Registration, personalization and license checks all go through MarlinManager; engine errors are
 * logged and the task still goes on to the row update.
 */
package app.storage;

import android.os.RemoteException;

import app.display.LoginSource;
import app.display.Logger2;
import app.error.DrmException;
import com.quasaza.wasabi.ErrorCodeException;

public final class DrmLicenseTask implements Runnable {
    public final DownloadManager manager;
    public final String contentsId;
    public final String resourcePath;
    public final boolean device;
    public final boolean reverse;
    public final String downloadId;
    public final int status;

    public DrmLicenseTask(DownloadManager mgr, String id, String path, boolean device, boolean reverse,
                          String downloadId, int status) {
        this.manager = mgr;
        this.contentsId = id;
        this.resourcePath = path;
        this.device = device;
        this.reverse = reverse;
        this.downloadId = downloadId;
        this.status = status;
    }

    @Override
    public final void run() {
        boolean localOnly = this.device;
        String path = this.resourcePath;
        String bookId = this.contentsId;
        DownloadManager mgr = this.manager;

        // DRM, null-pointer and engine error-code failures are logged or recorded here, and the
        // task still continues to the row update and completion report.
        try {
            MarlinManager.getInstance().lastCall = LoginSource.DownloadManager_getDrmLicense;
            MarlinManager.getInstance().initialize(mgr.context);
            MarlinManager.getInstance().personalize();
            // When no broadband registration is needed, the state is set to READY_TO_LICENSE
            // directly.
            if (MarlinManager.needsBroadbandRegistration()) {
                MarlinManager.getInstance().broadBandRegistration(null);
            } else {
                MarlinManager.getInstance();
                MarlinManager.state = MarlinState.READY_TO_LICENSE;
            }

            String marlinId = MarlinManager.buildContentsId(bookId, path, localOnly);
            // The title license is fetched only when no license is found for the id built from
            // key, path and device flag.
            if (!MarlinManager.getInstance().checkLicense(marlinId)) {
                MarlinManager.getInstance().checkTitleLicense(bookId, path, localOnly, this.reverse);
            }
        } catch (DrmException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (ErrorCodeException e) {
            MarlinManager.recordWasabiException(e, null);
        }

        int path_c = DownloadManager.pathColumn;
        String[][] download_states = DownloadManager.downloadStates;
        String s = this.downloadId;
        if (download_states != null) {
            int i = 0;

            // Rows are matched on downloadId. A row at DOWNLOAD_END is reset to empty (null key,
            // NONE, null path) and completion is reported; a row in any other state becomes
            // DRM_END with its path cleared, and the task returns without reporting. With no
            // matching row, completion is reported.
            while (i < 3) {
                if (download_states[i][0] != null && download_states[i][0].equals(s)) {
                    int id_c = DownloadManager.stateColumn;
                    if (download_states[i][id_c].equals(DownloadState.DOWNLOAD_END.toString())) {
                        download_states[i][0] = null;
                        download_states[i][id_c] = DownloadState.NONE.toString();
                        download_states[i][path_c] = null;
                    } else {
                        download_states[i][id_c] = DownloadState.DRM_END.toString();
                        download_states[i][path_c] = null;
                        return;
                    }
                    break;
                }

                ++i;
            }
        }

        try {
            // status is passed as the method argument of completed.
            DownloadManager.callback.completed(s, this.status);
        } catch (RemoteException e) {
            Logger2.logException(e);
        }
    }
}

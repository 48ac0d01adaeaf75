/*
 * STAND-IN for the Marlin DRM SDK (com.quasaza.wasabi), which can't be had here: a plain
 * stand-in with the members the app calls. It grants no licence: checkLicense, the licence
 * server token and protected streams always refuse. Content without DRM does not come here.
 */
package com.quasaza.wasabi.drm;

public interface TransactionListener {
    void onTransactionBegin(TransactionType type);

    void onTransactionProgress(TransactionType type, int stage, int total);

    void onTransactionEnd(TransactionType type, int status, String subStatus, String message);

    void onLicenseDataReceived(byte[] data);
}

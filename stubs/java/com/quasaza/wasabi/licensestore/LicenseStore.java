/*
 * STAND-IN for the Marlin DRM SDK (com.quasaza.wasabi), which can't be had here: a plain
 * stand-in with the members the app calls. It grants no licence: checkLicense, the licence
 * server token and protected streams always refuse. Content without DRM does not come here.
 */
package com.quasaza.wasabi.licensestore;

import com.quasaza.wasabi.ErrorCodeException;

public final class LicenseStore {
    public LicenseStore() throws ErrorCodeException {
    }

    /** No licence is ever stored. */
    public License[] findLicensesByContentIds(String[] contentIds) throws ErrorCodeException {
        return new License[0];
    }

    public void addLicense(String data, String tag) throws ErrorCodeException {
        throw new ErrorCodeException(ErrorCodeException.NO_LICENSE, "licence refused (DRM stand-in)");
    }

    public void removeLicense(int id) throws ErrorCodeException {
    }

    public void close() {
    }
}

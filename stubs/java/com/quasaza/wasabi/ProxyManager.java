/*
 * STAND-IN for the Marlin DRM SDK (com.quasaza.wasabi), which can't be had here: a plain
 * stand-in with the members the app calls. It grants no licence: checkLicense, the licence
 * server token and protected streams always refuse. Content without DRM does not come here.
 */
package com.quasaza.wasabi;

public final class ProxyManager {
    public static void setHttpProxy(String host, int port) throws ErrorCodeException {
    }

    public static void setHttpsProxy(String host, int port) throws ErrorCodeException {
    }
}

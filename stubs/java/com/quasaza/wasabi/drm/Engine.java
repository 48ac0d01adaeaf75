/*
 * STAND-IN for the Marlin DRM SDK (com.quasaza.wasabi), which can't be had here: a plain
 * stand-in with the members the app calls. It grants no licence: checkLicense, the licence
 * server token and protected streams always refuse. Content without DRM does not come here.
 */
package com.quasaza.wasabi.drm;

import com.quasaza.wasabi.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

public final class Engine {
    private static boolean personalized;
    private final List<TransactionListener> listeners = new ArrayList<>();

    public Engine() throws ErrorCodeException {
    }

    public void addTransactionListener(TransactionListener listener) {
        listeners.add(listener);
    }

    public boolean isPersonalized() throws ErrorCodeException {
        return personalized;
    }

    public void personalize(String token) throws ErrorCodeException {
        personalized = true;
    }

    /** The licence server's answer to a service token: always a refusal. */
    public void processServiceToken(String token) throws ErrorCodeException {
        for (TransactionListener l : listeners) {
            l.onTransactionBegin(TransactionType.LICENSE_ACQUISITION);
            l.onTransactionEnd(TransactionType.LICENSE_ACQUISITION, ErrorCodeException.NO_LICENSE, "refused", "licence refused (DRM stand-in)");
        }
        throw new ErrorCodeException(ErrorCodeException.NO_LICENSE, "service token refused (DRM stand-in)");
    }

    public Service[] getServices() throws ErrorCodeException {
        return new Service[0];
    }

    public Object getProperty(String name) throws ErrorCodeException {
        return "HttpProxyEnabled".equals(name) ? Boolean.FALSE : null;
    }

    public void destroy() {
        listeners.clear();
    }
}

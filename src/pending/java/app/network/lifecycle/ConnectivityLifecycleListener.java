/*
 * Ties one request manager to a shared connectivity monitor through lifecycle callbacks. onStart
 * adds the manager to the set held by PreferenceKey and calls update. onStop removes it and
 * unregisters the network callback once the set is empty, and onDestroy does nothing. Both
 * callbacks lock the PreferenceKey object returned for the application context, so several
 * listeners starting and stopping at once change the set and the registered flag one at a time.
 */
package app.network.lifecycle;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bumptech.glide.m_2;

import java.util.HashSet;

import suppliers.ConnectivityManagerSupplier;

import tasks.ToStringHelper;

public final class ConnectivityLifecycleListener implements ConnectivityListener {
    public final Context appContext;
    public final m_2 requestManager;

    public ConnectivityLifecycleListener(Context context, m_2 requestManager) {
        // Storing the application context keeps the listener from holding the caller's possibly
        // shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.requestManager = requestManager;
    }

    @Override
    public void onStart() {
        PreferenceKey preferenceKey = PreferenceKey.get(this.appContext);
        m_2 requestManager = this.requestManager;
        synchronized (preferenceKey) {
            ((HashSet<m_2>) preferenceKey.requestManagers).add(requestManager);
            preferenceKey.update();
        }
    }

    @Override
    public void onStop() {
        PreferenceKey preferenceKey = PreferenceKey.get(this.appContext);
        m_2 requestManager = this.requestManager;
        synchronized (preferenceKey) {
            ((HashSet<m_2>) preferenceKey.requestManagers).remove(requestManager);
            // the network callback is dropped once the last listener is gone
            if (preferenceKey.registered && ((HashSet<m_2>) preferenceKey.requestManagers).isEmpty()) {
                ToStringHelper connectivityListener = (ToStringHelper) preferenceKey.connectivityHelper;
                ((ConnectivityManager) ((ConnectivityManagerSupplier) connectivityListener.connectivityManagerSupplier).get()).unregisterNetworkCallback((ConnectivityCallback) connectivityListener.networkCallback);
                // Clearing registered stops a later onStop with an empty set from unregistering
                // the same callback again.
                preferenceKey.registered = false;
            }
        }
    }

    @Override
    public void onDestroy() {
    }
}

/*
 * Wraps one context and one receiver and registers through ContextCompat.registerReceiver. The
 * array form puts every action in a single filter. The map form makes one shared filter for plain
 * actions plus a separate registration for each SCHEME key that has a value, so one receiver may
 * be registered several times and stays reachable until each registration is removed.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Registers a receiver of the app's broadcasts on a context (the owner unregisters it with
 * Context.unregisterReceiver).
 */
public final class LocalBroadcastRegistrar {

    public final Context context;
    public final BroadcastReceiver receiver;

    public LocalBroadcastRegistrar(Context context, BroadcastReceiver receiver) {
        this.context = context;
        this.receiver = receiver;
    }

    /**
     * @param notExported true: only this app's broadcasts (and the system's) reach the receiver
     * @param actions     the actions received
     */
    public void register(boolean notExported, String[] actions) {
        // An empty array still registers, with a filter that matches no action.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        ContextCompat.registerReceiver(context, receiver, filter,
                notExported ? ContextCompat.RECEIVER_NOT_EXPORTED : ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Registers the receiver for each (link type, action) key of the map; a key whose link type
     * is SCHEME gets a filter of its own that also matches the data scheme the map gives it.
     */
    public void register(java.util.Map<kotlin.Pair<app.storage.LinkType, String>, String> actions) {
        IntentFilter filter = new IntentFilter();
        for (java.util.Map.Entry<kotlin.Pair<app.storage.LinkType, String>, String> entry : actions.entrySet()) {
            // A SCHEME key whose value is null is treated as a plain action and goes into the
            // shared filter.
            if (entry.getKey().getFirst() == app.storage.LinkType.SCHEME && entry.getValue() != null) {
                IntentFilter schemeFilter = new IntentFilter(entry.getKey().getSecond());
                // Once a data scheme is set, the filter no longer matches intents without data,
                // which is why it is kept apart from the shared filter.
                schemeFilter.addDataScheme(entry.getValue());
                // The map form always registers with RECEIVER_NOT_EXPORTED, unlike the array
                // form's choice.
                ContextCompat.registerReceiver(context, receiver, schemeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } else {
                filter.addAction(entry.getKey().getSecond());
            }
        }
        // Registered even when every key was a SCHEME key, leaving a filter with no actions.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}

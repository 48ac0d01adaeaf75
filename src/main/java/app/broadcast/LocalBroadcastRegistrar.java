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
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        ContextCompat.registerReceiver(context, receiver, filter,
                notExported ? ContextCompat.RECEIVER_NOT_EXPORTED : ContextCompat.RECEIVER_EXPORTED);
    }
}

/*
 * Binder callbacks that give BookApi its IStoreService proxy on connect and clear it on
 * disconnect.
 */
package app.storage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.telbevo.reader.service.synchronization.IStoreService;

public final class StoreServiceConnection implements ServiceConnection {
    public final BookApi manager;

    public StoreServiceConnection(BookApi manager) {
        this.manager = manager;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        IStoreService svc = IStoreService.Stub.asInterface(iBinder);
        this.manager.storeService = svc;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.manager.storeService = null;
        // started is cleared before calling start again, so a manager that was running binds anew
        // after losing the service.
        if (this.manager.started) {
            this.manager.started = false;
            BookApi.getInstance().start(this.manager.context);
        }
    }
}

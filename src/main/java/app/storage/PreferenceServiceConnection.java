/*
 * Binder callbacks for PreferenceManager2. On connect, they store the service proxy and leave
 * local mode. On disconnect, they drop the proxy and, if the manager was started, clear started
 * and call start again to rebind.
 */
package app.storage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.telbevo.reader.service.common.IBLPreferenceService;

public final class PreferenceServiceConnection implements ServiceConnection {
    public final PreferenceManager2 manager;

    public PreferenceServiceConnection(PreferenceManager2 manager) {
        this.manager = manager;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        IBLPreferenceService svc = IBLPreferenceService.Stub.asInterface(iBinder);
        this.manager.service = svc;
        this.manager.localMode = false;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.manager.service = null;
        // started has to be cleared first because start binds only when started is false.
        if (this.manager.started) {
            this.manager.started = false;
            PreferenceManager2.getInstance().start(this.manager.context);
        }
    }
}

/*
 * Receives bind callbacks for ToastManager and keeps its service field in step with the connection
 * state.
 */
package toast.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.telbevo.reader.service.toast.ICustomToastService;

public final class ToastServiceConnection implements ServiceConnection {

    public final ToastManager owner;

    /**
     * コンストラクタ.
     *
     * @param owner ToastManager
     */
    public ToastServiceConnection(final ToastManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // asInterface wraps the binder in a proxy, or returns the local object when the service
        // runs in the same process.
        this.owner.service = ICustomToastService.Stub.asInterface(service);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        if ((this.owner.context != null) && (this.owner.connection != null)) {
            // Unbinds on disconnect, so the next request binds afresh through bindService.
            this.owner.context.unbindService(this.owner.connection);
        }
        this.owner.service = null;
    }
}

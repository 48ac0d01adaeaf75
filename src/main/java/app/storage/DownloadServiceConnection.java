/*
 * Keeps DownloadManager.service in step with the binding: set from the binder on connect, cleared
 * on disconnect, after which a started manager is restarted to bind again.
 */
package app.storage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.telbevo.reader.service.download.IContentsDownloaderService;

public final class DownloadServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DownloadManager.service = IContentsDownloaderService.Stub.asInterface(iBinder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        DownloadManager.service = null;
        // Clearing started first makes start bind again with the same context.
        if (DownloadManager.getInstance().started) {
            DownloadManager.getInstance().started = false;
            DownloadManager.getInstance().start(DownloadManager.getInstance().context);
        }
    }
}

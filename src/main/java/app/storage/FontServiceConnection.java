/*
 * Keeps FontManager.service in step with the binding: it is set to the service interface on
 * connect and cleared on disconnect, and the manager rebinds after a disconnect.
 */
package app.storage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.telbevo.reader.service.font.IFontDownloaderService;

public final class FontServiceConnection implements ServiceConnection {
    public final void onServiceConnected(ComponentName name, IBinder service) {
        FontManager.service = IFontDownloaderService.Stub.asInterface(service);
    }

    public final void onServiceDisconnected(ComponentName name) {
        FontManager.service = null;
        // started is reset first so that start() with the same context binds again instead of
        // skipping the bind.
        if (FontManager.getInstance().started) {
            FontManager.getInstance().started = false;
            FontManager.getInstance().start(FontManager.getInstance().context);
        }
    }
}

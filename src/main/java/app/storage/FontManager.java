/*
 * Singleton that binds to the font downloader service and forwards download and cancel requests to
 * it. start() binds, and FontServiceConnection keeps the static service field filled while the
 * binding is connected. startDownload() and cancel() need start() to have run first and throw
 * otherwise. register() attaches the shared FontDownloadCallback and records the controller it
 * reports to, and unregister() detaches it. The service proxy, callback and current controller are
 * static, so only one controller receives progress at a time.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.download.FontDownloadController;
import app.error.DownloadException;
import app.error.ServerException;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.FontModel;
import jp.telbevo.reader.service.font.IFontDownloaderService;

public final class FontManager extends ManagerBase {
    public static FontManager instance = null;
    public static final FontServiceConnection connection = new FontServiceConnection();
    /**
     * Set by FontServiceConnection on connect and cleared on disconnect; calls made while it is
     * null are skipped without any error.
     */
    public static IFontDownloaderService service = null;
    public static final FontDownloadCallback callback = new FontDownloadCallback();
    public static FontDownloadController currentListener = null;

    public FontManager() {
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public void cancel() throws DownloadException {
        if (this.started) {
            Intent serviceIntent = new Intent(IFontDownloaderService.class.getName());
            serviceIntent.setPackage(this.context.getPackageName());
            // Binds again with BIND_AUTO_CREATE before calling the service; if bindService returns
            // false, nothing is cancelled and no error is raised.
            if (this.context.bindService(serviceIntent, connection, 1)) {
                try {
                    if (service != null) {
                        service.cancelDownload();
                    }
                } catch (RemoteException e) {
                    throw new DownloadException(e);
                } catch (Throwable th) {
                    throw th;
                }
            }
            return;
        }
        throw new DownloadException("FontManager not started yet");
    }

    /**
     * Needs a connected service and throws DownloadException otherwise; the controller is recorded
     * only after the callback registration succeeds.
     */
    public static void register(FontDownloadController listener) throws DownloadException {
        if (service != null) {
            try {
                service.registerCallback(callback);
            } catch (RemoteException e) {
                throw new DownloadException(e);
            }
            currentListener = listener;
            return;
        }
        throw new DownloadException();
    }

    /**
     * currentListener is cleared even when no service is connected, but if the remote call fails
     * the controller stays registered and the failure is rethrown as DownloadException.
     */
    public static void unregister() throws DownloadException {
        try {
            if (!(service == null || callback == null)) {
                service.unregisterCallback(callback);
            }
            currentListener = null;
        } catch (RemoteException e) {
            throw new DownloadException(e);
        }
    }

    /**
     * A different context first unbinds the old one and resets started, so binding happens again
     * for the new context; a repeat call with the same context does not rebind. started ends true
     * even when ctx is null.
     */
    @Override
    public void start(Context ctx) {
        Context oldContext = this.context;
        if (!(oldContext == null || oldContext == ctx)) {
            oldContext.unbindService(connection);
            this.started = false;
        }
        this.context = ctx;
        if (!(ctx == null || this.started)) {
            Intent serviceIntent = new Intent(IFontDownloaderService.class.getName());
            serviceIntent.setPackage(this.context.getPackageName());
            this.context.bindService(serviceIntent, connection, 1);
        }
        this.started = true;
    }

    public void startDownload(ArrayList<FontModel> fonts) throws ServerException, DownloadException {
        if (this.started) {
            Iterator it = fonts.iterator();
            while (it.hasNext()) {
                FontModel model = (FontModel) it.next();
                BookFileHelper bookFileHelper = BookFileHelper.getInstance(this.context);
                String filename = model.getFilename();
                bookFileHelper.getClass();
                // For each font, any file with the same name in the fontDir folder under the app
                // files directory is deleted before the service is asked to download.
                File file = new File(bookFileHelper.context.getFilesDir(), BookFileHelper.resourceBundle.getString("fontDir"));
                if (file.isDirectory()) {
                    new File(file, filename).delete();
                }
            }
            Intent serviceIntent = new Intent(IFontDownloaderService.class.getName());
            serviceIntent.setPackage(this.context.getPackageName());
            // As in cancel(), a failed bind or a service that is not yet connected returns without
            // downloading and without an error.
            if (this.context.bindService(serviceIntent, connection, 1)) {
                try {
                    if (service != null) {
                        service.startDownload(fonts);
                        return;
                    }
                    return;
                } catch (RemoteException e) {
                    throw new DownloadException(e);
                }
            }
            return;
        }
        // An unstarted manager raises ServerException here, while cancel() raises
        // DownloadException in the same case.
        throw new ServerException("FontManager not started yet");
    }
}

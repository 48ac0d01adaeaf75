/*
 * Repeats CommonEnvironment's startup and environment lookup but keeps its own static instance,
 * initialized flag, context and model, so each class tracks its own initialisation. Both classes
 * start the same manager singletons. Its environment model is cached in its own field, and it
 * fills in neither the Wi-Fi MAC address nor any storage-path helpers.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;
import java.util.ResourceBundle;

import app.display.AppLogger;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.error.ApiException;
import app.error.ServerException;
import toast.ui.ToastManager;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.EnvironmentModel;
import jp.telbevo.reader.shelf.ShelfInfo;

public final class CommonEnvironmentViewer {
    public static Activity activity = null;
    public static Context appContext = null;
    public static EnvironmentModel environmentModel = null;
    public static CommonEnvironmentViewer instance = null;
    public static boolean initialized = false;
    /**
     * Loaded from the same bundle name as CommonEnvironment, when this class is initialised.
     */
    public static final ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    static {
        // Requests the same native library again when this class loads.
        try {
            System.out.println("java.library.path: " + System.getProperty("java.library.path"));
            System.loadLibrary("telbevo");
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public static void initialize(Context context) {
        // Only this class's own instance is checked, so the first call here starts every manager
        // even if CommonEnvironment has already done so.
        if (instance == null) {
            AppLogger.debug("start CommonEnvironmentViewer.initialize 初回");
            Context applicationContext = context.getApplicationContext();
            appContext = applicationContext;
            CommonEnvironmentViewer commonEnvironmentViewer = new CommonEnvironmentViewer();
            // When there is no application context, no manager is started here, but the class is
            // still marked as initialised.
            if (applicationContext != null) {
                BookDatabase.getInstance().start(appContext);
                BookApi.getInstance().start(appContext);
                DownloadManager.getInstance().start(appContext);
                ReaderDatabase.getInstance().start(appContext);
                FontManager.getInstance().start(appContext);
                PreferenceManager2.getInstance().start(appContext);
                DomainListManager.getInstance().start(appContext);
                ToastManager.getInstance().start(appContext);
                ReviewManager.getInstance().start(appContext);
            }
            instance = commonEnvironmentViewer;
            // This flag controls only the context choice in this class's getEnvironmentModel.
            initialized = true;
            ResourceBundle logBundle = ManagerBase.resources;
            Logger2.enabled = DeviceUtil.checkDebugMode(context);
            // outside debug mode the log tag is taken from the resources
            if (!Logger2.enabled) {
                Logger2.logTag = logBundle.getString("LogTag");
            } else {
                logBundle.getString("LogTag");
            }
            // ShelfInfo is set up with the caller's context on the first call only.
            ShelfInfo.initialize(context);
        } else {
            AppLogger.debug("start CommonEnvironmentViewer.initialize 2回目以降");
            // later calls only start the managers that are not running yet
            DownloadManager downloadManager = DownloadManager.getInstance();
            Context applicationContext = context.getApplicationContext();
            // On later calls, only managers whose started flag is false are restarted;
            // BookDatabase, ReaderDatabase and DomainListManager are not checked again.
            if (!downloadManager.started) {
                downloadManager.start(applicationContext);
            }
            FontManager fontManager = FontManager.getInstance();
            Context applicationContext1 = context.getApplicationContext();
            if (!fontManager.started) {
                fontManager.start(applicationContext1);
            }
            PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
            Context applicationContext2 = context.getApplicationContext();
            if (!preferenceManager.started) {
                preferenceManager.start(applicationContext2);
            }
            BookApi storeApi = BookApi.getInstance();
            Context applicationContext3 = context.getApplicationContext();
            if (!storeApi.started) {
                storeApi.start(applicationContext3);
            }
            ToastManager toastManager = ToastManager.getInstance();
            Context applicationContext4 = context.getApplicationContext();
            if (!toastManager.started) {
                toastManager.start(applicationContext4);
            }
            ReviewManager reviewManager = ReviewManager.getInstance();
            Context applicationContext5 = context.getApplicationContext();
            if (!reviewManager.started) {
                reviewManager.start(applicationContext5);
            }
        }
        // Runs on every call and uses the application context stored by the first call.
        MarlinManager.getInstance().startInitializeMarlin(appContext);
    }

    public static EnvironmentModel getEnvironmentModel() throws ApiException, ServerException {
        Context context;
        // Built once and cached in this class's own field, separate from CommonEnvironment's
        // model.
        if (environmentModel == null) {
            AppLogger.debug("start CommonEnvironmentViewer.getEnvironmentModel");
            // The same choice getCurrentContext makes in CommonEnvironment: the stored context
            // after initialize, otherwise MainApplication.appContext.
            if (initialized) {
                context = appContext;
            } else {
                AppLogger.debug("getCurrentContext : CommonEnvironmentViewer is not initialized");
                context = MainApplication.appContext;
            }
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 128);
                try {
                    environmentModel = new EnvironmentModel();
                    environmentModel.setSoftwareVersion(packageInfo.versionName);
                    environmentModel.setSoftwareCode(packageInfo.versionCode);
                    environmentModel.setAndroidID(Settings.Secure.getString(context.getContentResolver(), "android_id"));
                    environmentModel.setUDID();
                    // The directories are placed under the parent of the files dir, the same
                    // layout that CommonEnvironment uses.
                    File parentFile = context.getFilesDir().getParentFile();
                    environmentModel.setContentsSaveDir(new File(parentFile, resourceBundle.getString("contentsBooksDir").trim()));
                    environmentModel.setDownloadDir(new File(parentFile, resourceBundle.getString("downloadsDir").trim()));
                    environmentModel.setThumbnailDir(new File(parentFile, resourceBundle.getString("thumbnailDir").trim()));
                    environmentModel.setFontDir(new File(parentFile, resourceBundle.getString("fontDir").trim()));
                } catch (Exception unused) {
                    // Any failure while filling the model is reported as ServerException, whatever
                    // its cause.
                    throw new ServerException("CommonEnvironmentViewer is not initialized");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package name is wrapped in ApiException.
                throw new ApiException(e);
            }
        }
        return environmentModel;
    }
}

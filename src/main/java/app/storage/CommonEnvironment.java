/*
 * Holds the reader's process-wide environment in static fields. When the class loads it reads the
 * resource bundle and loads the native library. initialize starts the app's manager singletons and
 * sets up logging and the shelf, and getCurrentContext hands out the stored application context,
 * falling back to MainApplication.appContext until initialize has run. getEnvironmentModel builds
 * and caches the device and app description once. The remaining helpers turn storage locations and
 * book names into root paths, a storage-directory map and file paths.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import app.display.AppLogger;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.StorageUtil;
import app.error.ApiException;
import app.error.ServerException;
import app.prefs.DownloadSettings;
import app.prefs.OwnerType;
import app.helper.PreferenceEditor;
import toast.ui.ToastManager;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.EnvironmentModel;
import jp.telbevo.reader.shelf.ShelfInfo;

public final class CommonEnvironment {
    public static Activity activity = null;
    public static Context appContext = null;
    public static String cachedRootPath = null;
    public static EnvironmentModel environmentModel = null;
    public static boolean enabled = false;
    public static String externalRootPath = null;
    public static CommonEnvironment instance = null;
    public static boolean initialized = false;
    /**
     * Read once at class initialisation; if the bundle is missing, getBundle throws
     * MissingResourceException and the class cannot be used.
     */
    public static final ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    static {
        // Runs once, when the class is first touched, so the native library is requested before
        // any static method here runs.
        try {
            System.out.println("java.library.path: " + System.getProperty("java.library.path"));
            System.loadLibrary("telbevo");
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * First call starts every manager and sets up logging and the shelf; later calls only restart
     * the managers whose started flag is false. BookDatabase, ReaderDatabase and DomainListManager
     * are not rechecked on later calls. Marlin setup runs on every call.
     */
    public static void initialize(Context context) {
        // instance doubles as the first-call flag; it is assigned only after the managers have
        // been started below.
        if (instance == null) {
            AppLogger.debug("start CommonEnvironment.initialize 初回");
            Context applicationContext = context.getApplicationContext();
            appContext = applicationContext;
            CommonEnvironment commonEnvironment = new CommonEnvironment();
            // If getApplicationContext returns null, no manager is started here, but instance and
            // initialized are still set, so later calls take the else branch.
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
            instance = commonEnvironment;
            initialized = true;
            ResourceBundle logBundle = ManagerBase.resources;
            // Logging is switched on only in debug mode, and the tag is replaced only when logging
            // is off.
            Logger2.enabled = DeviceUtil.checkDebugMode(context);
            // outside debug mode the log tag is taken from the resources
            if (!Logger2.enabled) {
                Logger2.logTag = logBundle.getString("LogTag");
            } else {
                logBundle.getString("LogTag");
            }
            // ShelfInfo receives the context that was passed in, not the application context.
            ShelfInfo.initialize(context);
        } else {
            AppLogger.debug("start CommonEnvironment.initialize 2回目以降");
            // later calls only start the managers that are not running yet
            DownloadManager downloadManager = DownloadManager.getInstance();
            Context applicationContext = context.getApplicationContext();
            // Each started flag is checked so that a manager which is still running is not started
            // a second time.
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
        // Runs on both branches and always uses the appContext stored by the first call, not the
        // context passed in now.
        MarlinManager.getInstance().startInitializeMarlin(appContext);
    }

    public static Context getCurrentContext() {
        // Before initialize, this returns MainApplication.appContext, so callers get a context
        // even if this class has not been set up.
        if (initialized) {
            return appContext;
        }
        AppLogger.debug("getCurrentContext : CommonEnvironment is not initialized");
        return MainApplication.appContext;
    }

    public static EnvironmentModel getEnvironmentModel() throws ApiException, ServerException {
        // Built on the first successful call and cached; later calls return the same object
        // without reading package info again, so the MAC address only changes through
        // refreshWifiMacAddress.
        if (environmentModel == null) {
            AppLogger.debug("start CommonEnvironment.getEnvironmentModel");
            Context currentContext = getCurrentContext();
            String packageName = currentContext.getPackageName();
            try {
                PackageInfo packageInfo = currentContext.getPackageManager().getPackageInfo(packageName, 128);
                try {
                    environmentModel = new EnvironmentModel();
                    environmentModel.setSoftwareVersion(packageInfo.versionName);
                    environmentModel.setSoftwareCode(packageInfo.versionCode);
                    environmentModel.setAndroidID(Settings.Secure.getString(currentContext.getContentResolver(), "android_id"));
                    environmentModel.setUDID();
                    environmentModel.setWifiMacAdderss(DeviceUtil.getWifiMacAddress());
                    // The parent of the files dir is the app's data dir, so each directory is a
                    // sibling of files; for example, with a files dir of /data/data/pkg/files and
                    // a trimmed contentsBooksDir value of books, the result is
                    // /data/data/pkg/books.
                    File parentFile = currentContext.getFilesDir().getParentFile();
                    environmentModel.setContentsSaveDir(new File(parentFile, resourceBundle.getString("contentsBooksDir").trim()));
                    environmentModel.setDownloadDir(new File(parentFile, resourceBundle.getString("downloadsDir").trim()));
                    environmentModel.setThumbnailDir(new File(parentFile, resourceBundle.getString("thumbnailDir").trim()));
                    environmentModel.setFontDir(new File(parentFile, resourceBundle.getString("fontDir").trim()));
                } catch (Exception unused) {
                    throw new ServerException("CommonEnvironment is not initialized");
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new ApiException(e);
            }
        }
        return environmentModel;
    }

    public static void refreshWifiMacAddress() throws ServerException {
        // initialize must have run first or this throws; if the model has not been built yet,
        // there is nothing to refresh and the call simply returns.
        if (initialized) {
            EnvironmentModel model = environmentModel;
            if (model != null) {
                model.setWifiMacAdderss(DeviceUtil.getWifiMacAddress());
                return;
            }
            return;
        }
        throw new ServerException("CommonEnvironment is not initialized");
    }

    /**
     * Returns the part before the first external-files dir segment, or else before a "/TelbeVo"
     * segment. A match at index 0 counts as not found, so "/TelbeVo/x" gives null, while
     * "/mnt/sd/TelbeVo/x" gives "/mnt/sd".
     */
    public static String extractRootPath(String str) {
        String separator = File.separator;
        // str must not be null. The resource value is used untrimmed here and is prefixed with the
        // platform separator.
        int indexOf = str.indexOf(separator + resourceBundle.getString("externalDevRootFilesDir"));
        if (indexOf > 0) {
            return str.substring(0, indexOf);
        }
        int appDirIndex = str.indexOf(separator + "TelbeVo");
        if (appDirIndex <= 0) {
            return null;
        }
        return str.substring(0, appDirIndex);
    }

    public static String getExternalRootPath() {
        Context context = MainApplication.appContext;
        // Computed once, on the first call made after MainApplication.appContext is set, and null
        // until then; the trimmed bundle value and the package name are joined with no separator
        // added between them.
        if (cachedRootPath == null && context != null) {
            cachedRootPath = resourceBundle.getString("externalDevRootFilesDir").trim() + context.getApplicationContext().getPackageName();
        }
        return cachedRootPath;
    }

    public static String getShelfPreference(OwnerType ownerType) {
        Context context = MainApplication.appContext;
        DownloadSettings downloadSettings = DownloadSettings.instance;
        // The owner is reloaded on every call, and null is returned unless the requested type
        // matches it.
        downloadSettings.loadOwner(context);
        if (ownerType != downloadSettings.owner) {
            return null;
        }
        return PreferenceManager2.getInstance().getString2(context.getString(2131821608), downloadSettings.userAgent, PreferenceKey.SHELF_PREFERNCE);
    }

    public static LinkedHashMap getStorageDirectories(Context context) {
        // A null context gives null rather than an empty map.
        if (context == null) {
            return null;
        }
        // Insertion order is the priority order: internal data dir, then the app's external files
        // dirs, then the primary external storage root, then removable volumes. A path seen twice
        // keeps the owner type of its first entry.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        addStorageDirectory(linkedHashMap, StorageUtil.getDataDirPath(context), OwnerType.INTERNAL);
        for (Object path : StorageUtil.getExternalFilesDirPaths(context)) {
            addStorageDirectory(linkedHashMap, (String) path, OwnerType.USER);
        }
        addStorageDirectory(linkedHashMap, Environment.getExternalStorageDirectory().getPath(), OwnerType.USER);
        for (Object volumePath : StorageUtil.getRemovableVolumePaths(context)) {
            addStorageDirectory(linkedHashMap, (String) volumePath, OwnerType.USER);
        }
        return linkedHashMap;
    }

    public static void addStorageDirectory(LinkedHashMap linkedHashMap, String str, OwnerType ownerType) {
        if (str == null) {
            return;
        }
        // Keys are absolute paths, so a relative input is resolved against the working directory
        // before the duplicate check.
        String absolutePath = new File(str).getAbsolutePath();
        // USER paths that are not writable are dropped, while the INTERNAL path is kept
        // regardless.
        if (ownerType == OwnerType.USER && !StorageUtil.isWritable(absolutePath)) {
            Logger2.trace(new Object[0]);
            return;
        }
        if (!linkedHashMap.containsKey(absolutePath)) {
            linkedHashMap.put(absolutePath, ownerType);
        }
    }

    public static String buildFilePath(String str, Long l, File file) {
        if (file == null) {
            return null;
        }
        String fileName = str;
        // The timestamp suffix is added only when l is above INIT_LASTMODIFIED; for example, name
        // abc with l = 12345, if that is above it, becomes abc_12345, while a null l keeps abc.
        if (l != null && l.longValue() > BookTitleModel.INIT_LASTMODIFIED.longValue()) {
            fileName = str + "_" + l;
        }
        // The result of mkdirs is not checked; the path is returned whether or not the directory
        // could be created.
        file.mkdirs();
        return new File(file, fileName).getAbsolutePath();
    }

    public static String buildTempFilePath(String str, Long l, File file) {
        String fileName;
        if (file == null) {
            return null;
        }
        // Uses the same naming rule as buildFilePath, and the name is then wrapped by
        // formatTempName with the trimmed prefix and suffixes.
        if (l == null || l.longValue() <= BookTitleModel.INIT_LASTMODIFIED.longValue()) {
            fileName = str;
        } else {
            fileName = str + "_" + l;
        }
        String prefix = resourceBundle.getString("tmpfilePrefix").trim();
        String suffix = resourceBundle.getString("tmpfileSuffix").trim();
        String partSuffix = resourceBundle.getString("partfileSuffix").trim();
        file.mkdirs();
        return new File(file, PreferenceEditor.formatTempName(prefix, fileName, suffix, partSuffix)).getAbsolutePath();
    }

    /**
     * The name of this device's folder for the user's books and downloads on shared storage: the
     * UDID, or "" while the environment can't be read.
     */
    public static String getUserDirName() {
        try {
            return getEnvironmentModel().getUDID();
        } catch (Exception e) {
            return "";
        }
    }

    /** The environment once initialize has run, else null. */
    public static CommonEnvironment getInstance() {
        return instance;
    }

    /** The app's folder on external storage (the segment extractRootPath looks for). */
    public static String getAppDirName() {
        return "TelbeVo";
    }
}

/*
 * Locates the storage root the app should use and reports its free and total space.
 * getExternalStoragePath picks a root from the user's shelf setting, StorageManager volumes,
 * external files directories, environment variables and known mount paths; isStorageAvailable and
 * StatFs turn a root into byte counts, and formatSize renders them in a chosen unit. isWritable
 * probes a path by submitting a DelayedRunnable for a timestamp-named test file to a worker thread
 * and waiting at most five seconds. The bundle loaded in the static block supplies the marker used
 * to trim external files directories to their roots.
 */
package app.display;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.prefs.OwnerType;
import app.storage.CommonEnvironment;
import tasks.DelayedRunnable;

public abstract class StorageUtil {

    /**
     * Loaded once in the static block below; a missing bundle makes class initialization fail.
     */
    public static final ResourceBundle resourceBundle;

    /**
     * 指定パスに書き込み可能かを確認する.
     */
    public static boolean isWritable(final String path) {
        final boolean[] result = {
                false
        };
        final long currentTimeMillis = System.currentTimeMillis();
        final Date date = new Date(currentTimeMillis);
        final SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has second resolution, 14 digits plus .txt, so two probes in the same second
        // use the same file name.
        final String fileName = simpleDateFormat.format(date) + ".txt";
        final String separator = File.separator;
        final String externalRootPath;
        externalRootPath = CommonEnvironment.getExternalRootPath();
        // The probe directory joins path, the external root path and separators; mkdirs runs only
        // when it is missing and its result is not checked.
        final File dir = new File(path + separator + externalRootPath + separator);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File testFile;
        testFile = new File(path + separator + externalRootPath + separator, fileName);
        final ExecutorService singleThreadExecutor;
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        // テスト用ファイルへの処理を別スレッドで実行し、5秒以内に完了するかを確認する
        final DelayedRunnable task = new DelayedRunnable(19, testFile, result);
        final Future<?> future = singleThreadExecutor.submit(task);
        try {
            future.get(5L, TimeUnit.SECONDS);
            // Success means only that the task finished without throwing within 5 seconds; this
            // overwrites whatever the task stored in result[0].
            result[0] = true;
        }
        catch (InterruptedException | ExecutionException | TimeoutException ex) {
            Logger2.logFailure();
            // On timeout, interruption or task failure the task is cancelled with interruption, a
            // leftover test file is deleted, and the path counts as not writable.
            future.cancel(true);
            if (testFile.exists()) {
                testFile.delete();
            }
            result[0] = false;
        }
        return result[0];
    }

    public static long getAvailableSize(final String path, final boolean checkWritable) {
        if (checkWritable && !isWritable(path)) {
            return -1L;
        }
        try {
            final StatFs statFs = new StatFs(path);
            final long blockSize = statFs.getBlockSize();
            final long availableBlocks = statFs.getAvailableBlocks();
            // Both factors are already long, so 4096-byte blocks times 1,000,000 free blocks give
            // 4,096,000,000 bytes without int overflow.
            return blockSize * availableBlocks;
        }
        catch (IllegalArgumentException ex) {
            Logger2.logError(ex);
            return -1L;
        }
    }

    public static long getInternalAvailableSize() {
        // Measures the root chosen by getExternalStoragePath(true); the path is resolved again
        // twice inside getExternalStorageFile, and each resolution may repeat the up-to-5-second
        // write probe of the user setting.
        if (isStorageAvailable(getExternalStoragePath(true))) {
            final File externalStorageFile = getExternalStorageFile(true);
            if (externalStorageFile != null) {
                final StatFs statFs = new StatFs(externalStorageFile.getPath());
                return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
        }
        return -1L;
    }

    public static long getTotalSize() {
        if (isStorageAvailable(getExternalStoragePath(true))) {
            final File externalStorageFile = getExternalStorageFile(true);
            if (externalStorageFile != null) {
                final StatFs statFs = new StatFs(externalStorageFile.getPath());
                // Same resolution as getInternalAvailableSize, but counting all blocks instead of
                // free ones; -1 when no root is available.
                return (long) statFs.getBlockSize() * statFs.getBlockCount();
            }
        }
        return -1L;
    }

    public static String getExternalStoragePath(final boolean useUserSetting) {
        if (useUserSetting) {
            final String shelfPreference = CommonEnvironment.getShelfPreference(OwnerType.USER);
            // A user-chosen shelf path wins only when it is set and passes the write probe.
            if (shelfPreference != null && isWritable(shelfPreference)) {
                return shelfPreference;
            }
        }
        // 取り外し可能なストレージのパス
        String removablePath = null;
        // /storage/emulated/0 を含むパス
        String emulatedPath = null;
        try {
            final Context currentContext = CommonEnvironment.getCurrentContext();
            if (currentContext != null) {
                final ArrayList<String> removableVolumePaths = getRemovableVolumePaths(currentContext);
                // Paths under /storage/emulated/0 become the emulated path and any other the
                // removable path; when several match, the last one wins.
                for (int i = 0; i < removableVolumePaths.size(); i++) {
                    if (removableVolumePaths.get(i).contains("/storage/emulated/0")) {
                        emulatedPath = removableVolumePaths.get(i);
                    }
                    else {
                        removablePath = removableVolumePaths.get(i);
                    }
                }
                // External files directories are consulted only when no removable volume path was
                // found, with the same split.
                if (removablePath == null) {
                    final ArrayList<String> externalFilesDirPaths = getExternalFilesDirPaths(currentContext);
                    for (int i = 0; i < externalFilesDirPaths.size(); i++) {
                        if (externalFilesDirPaths.get(i).contains("/storage/emulated/0")) {
                            emulatedPath = externalFilesDirPaths.get(i);
                        }
                        else {
                            removablePath = externalFilesDirPaths.get(i);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger2.logWarning(ex);
        }
        if (removablePath == null) {
            // Without a removable path from either source, the primary external storage directory
            // is used.
            removablePath = Environment.getExternalStorageDirectory().getPath();
        }
        // The first variable that is set wins, in this order; a specific device model gets a fixed
        // path before the last fallback, EXTERNAL_STORAGE.
        String envPath = System.getenv("EXTERNAL_STORAGE_ALL");
        if (envPath == null) {
            envPath = System.getenv("EXTERNAL_ALT_STORAGE");
        }
        if (envPath == null) {
            envPath = System.getenv("SECONDARY_STORAGE");
        }
        if (envPath == null) {
            envPath = System.getenv("EXTERNAL_STORAGE2");
        }
        if (envPath == null && Build.MODEL.equals("SC-02D")) {
            envPath = "/mnt/sdcard/extStorages/SdCard";
        }
        if (envPath == null) {
            envPath = System.getenv("EXTERNAL_STORAGE");
        }
        String candidatePath;
        if (envPath != null) {
            // If the value contains one of these mount paths, that fixed path rather than the
            // whole value becomes the candidate, earliest check first;
            // "/mnt/sdcard:/mnt/extSdCard" yields "/mnt/extSdCard".
            if (!envPath.contains("/mnt/sdcard/external_sd")) {
                if (!envPath.contains("/mnt/ext_card")) {
                    if (!envPath.contains("/mnt/sdcard-ext")) {
                        if (!envPath.contains("/mnt/storage/sdcard")) {
                            if (!envPath.contains("/mnt/extSdCard")) {
                                if (!envPath.contains("/mnt/sdcard/extStorages/SdCard")) {
                                    candidatePath = removablePath;
                                }
                                else {
                                    candidatePath = "/mnt/sdcard/extStorages/SdCard";
                                }
                            }
                            else {
                                candidatePath = "/mnt/extSdCard";
                            }
                        }
                        else {
                            candidatePath = "/mnt/storage/sdcard";
                        }
                    }
                    else {
                        candidatePath = "/mnt/sdcard-ext";
                    }
                }
                else {
                    candidatePath = "/mnt/ext_card";
                }
            }
            else {
                candidatePath = "/mnt/sdcard/external_sd";
            }
        }
        else {
            candidatePath = removablePath;
        }
        // The candidate replaces the removable path unless it contains it: candidate
        // /mnt/extSdCard with removable /storage/emulated/0 switches, while a candidate equal to
        // the removable path keeps it.
        if (!candidatePath.contains(removablePath)) {
            removablePath = candidatePath;
        }
        if (removablePath == null) {
            return emulatedPath;
        }
        return removablePath;
    }

    public static File getExternalStorageFile(final boolean useUserSetting) {
        // Resolves the path twice, once to check it and once to build the File; null when the root
        // does not exist or reports zero size.
        if (isStorageAvailable(getExternalStoragePath(useUserSetting))) {
            return new File(getExternalStoragePath(useUserSetting));
        }
        return null;
    }

    public static String formatSize(final String path, final FileSizeUnit fileSizeUnit, final boolean checkWritable) {
        final long availableSize = getAvailableSize(path, checkWritable);
        if (availableSize < 0L) {
            return "--.--" + fileSizeUnit.toString();
        }
        final double size = availableSize;
        double divisor = 1.0;
        switch (fileSizeUnit) {
            case KB:
                // Units are binary: each step divides by another 1024, and BYTE keeps divisor 1.
                divisor = Math.pow(1024.0, 1.0);
                break;
            case MB:
                divisor = Math.pow(1024.0, 2.0);
                break;
            case GB:
                divisor = Math.pow(1024.0, 3.0);
                break;
            case TB:
                divisor = Math.pow(1024.0, 4.0);
                break;
            default:
                break;
        }
        // Two decimals with the enum name appended, so 1,572,864 bytes in MB prints 1.50MB; the
        // default locale may print a comma decimal separator.
        return String.format("%.2f%s", Double.valueOf(size / divisor), fileSizeUnit.toString());
    }

    public static String getDataDirPath(final Context context) {
        if (context == null) {
            return "";
        }
        // The parent of the files directory is the app's private data directory; a null context
        // gives an empty string.
        return context.getFilesDir().getParent();
    }

    public static File getEmulatedStorageFile(final Context context) {
        if (context != null) {
            final ArrayList<String> externalFilesDirPaths = getExternalFilesDirPaths(context);
            // The first external files root under /storage/emulated/0 wins; otherwise, or for a
            // null context, the primary external storage directory is returned.
            for (int i = 0; i < externalFilesDirPaths.size(); ++i) {
                if (externalFilesDirPaths.get(i).contains("/storage/emulated/0")) {
                    return new File(externalFilesDirPaths.get(i));
                }
            }
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 取り外し可能なStorageのパス一覧を取得します。
     *
     * @return 取り外し可能なStorageのパス一覧
     */
    public static ArrayList<String> getRemovableVolumePaths(final Context context) {
        final ArrayList<String> items = new ArrayList<String>();

        try {
            final StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);

            // 取り外し可能なStorageのパス
            String removableMediaPath = null;

            // ストレージリストを取得
            for (final StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                try {
                    // ディレクトリ名を取得
                    // API 30以上
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        // getDirectory can return null for a volume that is not mounted; the
                        // resulting NullPointerException is caught below and that volume skipped.
                        removableMediaPath = storageVolume.getDirectory().getAbsolutePath();

                    } else {
                        // API 29以下

                        final Method getPath = storageVolume.getClass().getDeclaredMethod("getPath");
                        // Below API 30 the getPath method is called by reflection; a failure there
                        // is not a NullPointerException, so the outer catch ends the loop with the
                        // paths collected so far.
                        removableMediaPath = (String) getPath.invoke(storageVolume);
                    }

                    // 取り外し可能なストレージかチェック
                    if (storageVolume.isRemovable()) {
                        items.add(removableMediaPath);
                    }

                } catch (final NullPointerException e) {
                    Logger2.logWarning(e);
                }
            }
        } catch (final Exception e) {
            Logger2.logWarning(e);
        }

        return items;
    }

    /**
     * ExternalFilesDirからStoragePathを取得します。
     *
     * @return StoragePathリスト
     */
    public static ArrayList<String> getExternalFilesDirPaths(final Context context) {
        final ArrayList<String> items = new ArrayList<>();

        File[] externalFiles = null;
        if (context != null) {
            // getExternalFilesDirs may hold null entries for storage that is not currently
            // available; those throw at getAbsolutePath and are skipped by the catch.
            externalFiles = context.getExternalFilesDirs(null);
        }

        if (externalFiles != null) {

            for (final File externalFile : externalFiles) {

                try {
                    // (/storage/emulated/0/Android/data/パッケージ名/files)から
                    final String externalFilesDir = externalFile.getAbsolutePath();
                    String externalStoragePath = externalFilesDir;
                    final int filesDirIndex = externalFilesDir
                            .indexOf(resourceBundle.getString("externalDevRootFilesDir"));

                    // The marker must occur after position 0; the cut stops one character before
                    // it, so a marker at index 20 keeps the first 19 characters, otherwise the
                    // full path is used.
                    if (filesDirIndex > 0) {
                        // 共通部分の手前までを切り出す
                        externalStoragePath = externalFilesDir.substring(0, filesDirIndex - 1);
                    }

                    items.add(externalStoragePath);
                } catch (final NullPointerException e) {

                    Logger2.logWarning(e);

                }
            }
        }

        return items;
    }

    /**
     * 外部ストレージがアクセス可能かどうかを確認する.
     *
     * @param path
     *          パス
     * @return 外部ストレージがアクセス可能
     */
    public static boolean isStorageAvailable(String path) {
        if (path != null) {
            try {
                final File sdcard = new File(path);
                if (!sdcard.exists()) {
                    return false;
                }
                if (sdcard.getPath() != null) {
                    final StatFs stat = new StatFs(sdcard.getPath());
                    // Available means the path exists and StatFs reports a non-zero total size;
                    // any exception, such as StatFs rejecting the path, is logged and counts as
                    // unavailable.
                    if (stat.getBlockSize() * (long) stat.getBlockCount() > 0) {
                        return true;
                    }
                }
            } catch (final Exception e) {
                Logger2.logError(e);
            }
        }
        return false;
    }

    static {
        resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    }

    /**
     * Where src goes under the new root: the part of srcPath from rootDir on is kept, so
     * "/a/books/x" with root "/b" and rootDir "/books/" gives "/b/books/x". Null when srcPath
     * does not hold rootDir.
     */
    public static File resolveFile(final String srcPath, final String root, final String rootDir) {
        // indexOf takes the first occurrence, so "/x/books/y/books/z" with rootDir "/books/" keeps
        // "/books/y/books/z"; root is joined as is, so a trailing slash on it doubles the
        // separator.
        int index = srcPath.indexOf(rootDir);
        return index < 0 ? null : new File(root + srcPath.substring(index));
    }
}

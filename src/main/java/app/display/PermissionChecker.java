/*
 * Filters a static permission table by API level, tests whether those permissions are granted, and
 * finds which missing ones can still be asked for. shouldRequestPermissions refills the shared
 * pendingPermissions list, which callers read after it returns true.
 */
package app.display;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

/**
 * The permissions the app needs before it starts (the splash screen's gate), and their state.
 */
public final class PermissionChecker {

    public static final PermissionChecker permissionHelper = new PermissionChecker();

    /** 必要な権限(権限名 → 必要になるAPIレベル) */
    public static final Map<String, Integer> necessaryPermissions = new LinkedHashMap<>();

    /** shouldRequestPermissions が見つけた、要求できる未取得の権限 */
    public static final List<String> pendingPermissions = new ArrayList<>();

    static {
        // The value is the lowest API level that needs the permission; the notification permission
        // exists only from API 33 (Tiramisu).
        necessaryPermissions.put("android.permission.POST_NOTIFICATIONS", Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * この端末で必要な権限
     */
    public static String[] getRequiredPermissions() {
        // LinkedHashMap keeps insertion order, so the array lists permissions in the order they
        // were put; below API 33 it is empty.
        List<String> required = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : necessaryPermissions.entrySet()) {
            if (Build.VERSION.SDK_INT >= entry.getValue()) {
                required.add(entry.getKey());
            }
        }
        return required.toArray(new String[0]);
    }

    public static String[] requiredPermissions() {
        return getRequiredPermissions();
    }

    /**
     * 指定の権限をすべて取得済みか
     */
    public static PermissionResult checkPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array returns ALL_WITH_PERMISSION,
        // so a device needing nothing passes.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionResult.LACK_OF_PERMISSION;
            }
        }
        return PermissionResult.ALL_WITH_PERMISSION;
    }

    public static PermissionResult check(Context context, String[] permissions) {
        return checkPermissions(context, permissions);
    }

    /**
     * 未取得の権限のうち、まだ要求できるもの(一度も要求していないか、説明を表示すべきもの)を
     * pendingPermissions に集める。要求できるものがあれば true
     */
    public static boolean shouldRequestPermissions(Activity activity, String[] permissions) {
        // The list is static and shared, so each call first drops what an earlier call found.
        pendingPermissions.clear();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // Only the notification permission consults the stored requested flag; for any other
            // missing permission requestedBefore stays false and it is always pending.
            boolean requestedBefore = "android.permission.POST_NOTIFICATIONS".equals(permission)
                    && PreferenceManager2.getInstance().getBoolean("notification_permission_requested", false, PreferenceKey.SHELF_PREFERNCE);
            // Once the notification permission has been requested, it is pending again only when
            // the platform wants a rationale shown; otherwise it is not asked for again.
            if (!requestedBefore || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                pendingPermissions.add(permission);
            }
        }
        return !pendingPermissions.isEmpty();
    }
}

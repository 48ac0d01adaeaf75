package app.display;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device and storage helpers the app shares: cursor column reads that fall back to a default
 * for a missing column or SQL NULL, the network state, preference files. Callers add members
 * here as they need them.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    private static boolean absent(Cursor c, int index) {
        return index < 0 || c.isNull(index);
    }

    public static String getStringOrDefault(Cursor c, int index, String defValue) {
        return absent(c, index) ? defValue : c.getString(index);
    }

    public static String getString(Cursor c, int index, String defValue) {
        return getStringOrDefault(c, index, defValue);
    }

    public static int getIntOrDefault(Cursor c, int index, int defValue) {
        return absent(c, index) ? defValue : c.getInt(index);
    }

    public static int getInt(Cursor c, int index, int defValue) {
        return getIntOrDefault(c, index, defValue);
    }

    public static Integer getIntOrNull(Cursor c, int index) {
        return absent(c, index) ? null : Integer.valueOf(c.getInt(index));
    }

    public static Long getLongOrDefault(Cursor c, int index, Long defValue) {
        return absent(c, index) ? defValue : Long.valueOf(c.getLong(index));
    }

    public static Long getLong(Cursor c, int index, Long defValue) {
        return getLongOrDefault(c, index, defValue);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The type name of the active network ("WIFI", "MOBILE", ...), or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "NONE" : info.getTypeName();
    }

    /** Empties the preference file of that name. */
    public static void resetPreference(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }
}

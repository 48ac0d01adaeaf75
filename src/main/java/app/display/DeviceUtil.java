/*
 * Static helpers shared across the app, holding no state. Cursor reads go through absent, which
 * returns the default for a missing column (an index below 0) or an SQL NULL. Network and device
 * reads come from system services and from the process-wide MainApplication.appContext, which must
 * be set before the methods without a Context argument run. JSON answers are read fully as UTF-8,
 * parsed with org.json and turned by toJava into HashMap, ArrayList and String trees; parseXml
 * builds the same kind of tree from a pull parser.
 */
package app.display;

import android.net.wifi.WifiManager;
import android.net.wifi.WifiInfo;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.telbevo.reader.main.MainApplication;
import android.provider.Settings;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.telbevo.reader.main.MainApplication;

/**
 * Device and storage helpers the app shares: cursor column reads that fall back to a default
 * for a missing column or SQL NULL, the network state, preference files. The API client reads the
 * server's JSON answers into HashMap / ArrayList trees whose leaves are strings. Callers add members
 * here as they need them.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * getColumnIndex gives -1 for an unknown column, so a negative index counts as missing, as a
     * NULL value does. This check must come first, because isNull on -1 would throw.
     */
    private static boolean absent(Cursor c, int index) {
        return index < 0 || c.isNull(index);
    }

    public static String getStringOrDefault(Cursor c, int index, String defValue) {
        return absent(c, index) ? defValue : c.getString(index);
    }

    /**
     * Gives the same result as getStringOrDefault; getInt and getLong below stand in the same way
     * for their OrDefault forms.
     */
    public static String getString(Cursor c, int index, String defValue) {
        return getStringOrDefault(c, index, defValue);
    }

    public static int getIntOrDefault(Cursor c, int index, int defValue) {
        return absent(c, index) ? defValue : c.getInt(index);
    }

    public static int getInt(Cursor c, int index, int defValue) {
        return getIntOrDefault(c, index, defValue);
    }

    /**
     * Null for a missing or NULL value, so callers can tell it apart from a stored 0.
     */
    public static Integer getIntOrNull(Cursor c, int index) {
        return absent(c, index) ? null : Integer.valueOf(c.getInt(index));
    }

    /**
     * defValue may itself be null; a stored value is boxed.
     */
    public static Long getLongOrDefault(Cursor c, int index, Long defValue) {
        return absent(c, index) ? defValue : Long.valueOf(c.getLong(index));
    }

    public static Long getLong(Cursor c, int index, Long defValue) {
        return getLongOrDefault(c, index, defValue);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active; both callers treat null as
        // offline.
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
        // commit writes synchronously and returns once the file is saved, so a read right after it
        // sees the empty file.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** The device id the API requests carry: the Android id, as the environment model keeps it. */
    public static String getUdid() {
        return Settings.Secure.getString(MainApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The key the DRM user id is tied to: this device's id. */
    public static String getDeviceKey() {
        return getUdid();
    }

    /** The whole response body as UTF-8 text. */
    public static String readJsonString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 8 KB chunks until read returns -1. The bytes are collected first and decoded once,
        // so a multi-byte UTF-8 character split across two chunks is not broken.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The JSON object under {@code name} of the response (the whole response when name is null),
     * as a map; an answer without that object gives an empty map.
     */
    public static HashMap parseJsonMap(String name, InputStream in) throws IOException {
        try {
            JSONObject root = new JSONObject(readJsonString(in));
            // optJSONObject gives null when the key is missing or holds something other than an
            // object, for example {"data":[1]} with name data, and that yields an empty map.
            JSONObject data = name == null ? root : root.optJSONObject(name);
            return data == null ? new HashMap() : (HashMap) toJava(data);
        } catch (JSONException e) {
            // Parse errors surface as IOException, the same type as read errors, so callers catch
            // a single type.
            throw new IOException(e);
        }
    }

    /** The JSON object under {@code name} of the given text, as {@link #parseJsonMap} reads it. */
    public static HashMap parseJsonText(String json, String name) throws IOException {
        return parseJsonMap(name, new java.io.ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** A cloud (shelf, bookmark, marker/memo) sync answer, read like any other API answer. */
    public static HashMap parseCloudJson(InputStream in, boolean markerMemo) throws IOException {
        // markerMemo is not read; every sync answer is taken as the object under data.
        return parseJsonMap("data", in);
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            // Each value is converted recursively, so nested objects and arrays become maps and
            // lists at any depth; HashMap keeps no key order.
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, toJava(o.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(toJava(a.get(i)));
            }
            return list;
        }
        // Leaves become text: 3 becomes "3", true becomes "true", and JSON null becomes Java null.
        return value == JSONObject.NULL ? null : String.valueOf(value);
    }

    /** A tablet when the app's smallest screen width is 600dp or more. */
    public static DeviceType getDeviceType() {
        Context context = MainApplication.appContext;
        // With no application context yet, the result is also the phone type.
        if (context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            return DeviceType.DEVICE_TABLET_FULL;
        }
        return DeviceType.DEVICE_SMART_PHONE;
    }

    /**
     * How many screen-size page images (4 bytes a pixel) a quarter of the app's heap holds; at
     * least 1.
     */
    public static int getPageLimit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 screen needs 8,294,400 bytes a page. A 256 MB memory class
        // is 268,435,456 bytes, a quarter of that is 67,108,864, and dividing by the page gives 8.
        // The inner max avoids dividing by zero on a zero-size display.
        long pageBytes = 4L * dm.widthPixels * dm.heightPixels;
        long heapBytes = am.getMemoryClass() * 1024L * 1024L;
        return (int) Math.max(1, heapBytes / 4 / Math.max(1, pageBytes));
    }

    /** Whether the app is a debuggable build (then it logs under its own tag). */
    public static boolean checkDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The Wi-Fi MAC address the system reports to the app ("" when there is none). */
    public static String getWifiMacAddress() {
        WifiManager wifi = (WifiManager) MainApplication.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // A null service, connection info or address each give the empty string.
        return mac == null ? "" : mac;
    }

    /** The viewer is on unless the user turned it off. */
    public static boolean isViewerEnabledByDefault() {
        return true;
    }

    /**
     * Reads a list document: under the root element's name, the list of the elements named in
     * itemTags, each a map of its child elements' texts. Null when the document is not XML.
     */
    public static HashMap<String, Object> parseXml(InputStream in, String[] itemTags) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(in, null);
            HashMap<String, Object> result = new HashMap<>();
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();
            HashMap<String, Object> item = null;
            String root = null;
            String tag = null;
            // Walks every event. The first start tag names the root, and a start tag listed in
            // itemTags opens a new item. Text inside an item is stored trimmed under the latest
            // start tag, and closing an item adds it to the list. Example:
            // <list><book><id>5</id><title/></book></list> with itemTags {book} gives
            // {list=[{id=5, title=}]}.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (root == null) {
                        root = tag;
                    } else if (java.util.Arrays.asList(itemTags).contains(tag)) {
                        item = new HashMap<>();
                    }
                } else if (event == XmlPullParser.TEXT && item != null && tag != null) {
                    item.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    if (item != null && java.util.Arrays.asList(itemTags).contains(parser.getName())) {
                        items.add(item);
                        item = null;
                    } else if (item != null && !item.containsKey(parser.getName())) {
                        // An element with no text still gets a key with an empty value, so callers
                        // find every child element.
                        item.put(parser.getName(), "");
                    }
                    // Reset at every end tag, so whitespace between elements is not stored under
                    // the element just closed.
                    tag = null;
                }
            }
            // Items are gathered under the root's name, whichever tag each one was found under.
            result.put(root, items);
            return result;
        } catch (XmlPullParserException e) {
            // Only parse errors give null; an IOException from reading the stream goes to the
            // caller.
            Logger2.logException(e);
            return null;
        }
    }

    /** Whether (x, y), in the coordinates of the handle's parent, falls on the shown selection handle. */
    public static boolean isHitTarget(boolean vertical, boolean isStart, android.view.View handle, int x, int y) {
        // The bounds are half-open, so a point on the right or bottom edge is outside. A null or
        // hidden handle is never hit.
        return handle != null && handle.getVisibility() == android.view.View.VISIBLE
                && x >= handle.getLeft() && x < handle.getRight() && y >= handle.getTop() && y < handle.getBottom();
    }

    /**
     * The offset from the touch point to the corner of the handle that meets the selected
     * character (vertical text: start handle bottom-left, end handle top-right; horizontal text:
     * start handle bottom-right, end handle top-left), so a drag moves the selection end, not the
     * finger, onto the text.
     */
    public static android.graphics.Point getHitDistance(boolean vertical, boolean isStart, android.view.View handle, int x, int y) {
        if (isStart) {
            // For a horizontal start handle with left 100, right 140 and bottom 200, touched at
            // (110, 180), the offset is (140 - 110, 200 - 180) = (30, 20).
            return vertical ? new android.graphics.Point(x - handle.getLeft(), handle.getBottom() - y)
                    : new android.graphics.Point(handle.getRight() - x, handle.getBottom() - y);
        }
        return vertical ? new android.graphics.Point(handle.getRight() - x, y - handle.getTop())
                : new android.graphics.Point(x - handle.getLeft(), y - handle.getTop());
    }

    /** Whether the screen is a tablet's (smallest width 600dp or more). */
    public static boolean isTablet() {
        // Reads the system resources, so it needs no context and reflects the device configuration
        // rather than that of one activity.
        return android.content.res.Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The screen's size class: 0 phone, 1 small tablet, 2 large tablet (smallest width 720dp or more). */
    public static int getScreenIndex(Context context) {
        int width = context.getResources().getConfiguration().smallestScreenWidthDp;
        // For example, 411dp gives 0, 600dp gives 1, and 720dp or more gives 2.
        return width >= 720 ? 2 : width >= 600 ? 1 : 0;
    }

    /** The user's font scale. */
    public static float getFontSizeRatio(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    /** The screen density (pixels a dp). */
    public static float getDisplayRatio(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The size the viewer has: the activity's window when it shares the screen (multi-window),
     * otherwise the whole display.
     */
    public static app.ui.ScreenSize getScreenSize(boolean isInMultiWindow, android.app.Activity activity) {
        if (isInMultiWindow) {
            android.graphics.Rect frame = new android.graphics.Rect();
            // The visible frame leaves out the system bars that cover the window, so the size is
            // the area the viewer can draw in.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return new app.ui.ScreenSize(frame.width(), frame.height());
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display, system bar areas included.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new app.ui.ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Checks that each character of a marker memo can be held in the viewer's Shift_JIS text.
     * Returns 0 when it can; otherwise -1, with the error dialog's title id in element[0] and its
     * message, naming the first character that cannot, in code.
     */
    public static int checkMemoValue(Context context, String str, int[] element, StringBuilder code) {
        // A new encoder is made for each call, because an encoder holds state and is not meant to
        // be shared between threads.
        java.nio.charset.CharsetEncoder encoder = java.nio.charset.Charset.forName("Shift_JIS").newEncoder();
        // Steps by code point, so a surrogate pair such as an emoji is checked and reported as one
        // character; an empty string returns 0.
        for (int i = 0; i < str.length(); i = str.offsetByCodePoints(i, 1)) {
            String ch = new String(Character.toChars(str.codePointAt(i)));
            if (!encoder.canEncode(ch)) {
                // element needs at least one slot; only the first character that fails is
                // reported.
                element[0] = jp.telbevo.reader.R.string.marker_memo_title;
                code.append(context.getString(jp.telbevo.reader.R.string.marker_memo_invalid_char, ch));
                return -1;
            }
        }
        return 0;
    }

    /**
     * A phone (smallest width under 600dp) shows the navigation bar beside the content in
     * landscape; a tablet keeps it at the bottom.
     */
    public static ViewerLayoutMode getLayoutMode(Context context) {
        // Uses the same 600dp threshold as getDeviceType and isTablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600
                ? ViewerLayoutMode.BESIDE : ViewerLayoutMode.BOTTOM;
    }

    /** The system navigation bar's thickness in pixels, 0 when the system has none. */
    public static int getNavBarSize(Context context) {
        android.content.res.Resources res = context.getResources();
        // Looks up the framework dimension by name; an id of 0 means the system defines none.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Records whether the activity now shares the screen (multi_window_mode 1) or has it all (0). */
    public static void refreshLayout(android.app.Activity activity) {
        // Stores 1 or 0 in ShelfState; the stored value changes only when this runs again.
        app.prefs.ShelfState.setMultiWindowMode(activity.isInMultiWindowMode() ? 1 : 0);
    }

    /** Opens a system trace section around a shelf rebuild (ended by finishUpdate). */
    public static void startUpdate() {
        // Trace sections close in last-opened-first order and must begin and end on the same
        // thread, so each begin needs its own matching end call.
        android.os.Trace.beginSection("shelfUpdate");
    }

    public static void finishUpdate() {
        android.os.Trace.endSection();
    }

    /** Opens a system trace section around a sync's shelf refresh (ended by endShelfRefresh). */
    public static void beginShelfRefresh() {
        android.os.Trace.beginSection("shelfRefresh");
    }

    public static void endShelfRefresh() {
        android.os.Trace.endSection();
    }

    /** Opens a system trace section around the shelf switch after a lock check (ended by endDeviceLock). */
    public static void beginDeviceLock() {
        android.os.Trace.beginSection("shelfLockSwitch");
    }

    public static void endDeviceLock() {
        android.os.Trace.endSection();
    }

    /** The height of the system status bar, from the platform's status_bar_height dimension. */
    public static int getStatusBarHeight(android.app.Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such dimension, and the height is then 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The display's rotation now (Surface.ROTATION_0 to ROTATION_270). */
    public static int getRotation(Context context) {
        android.view.WindowManager windowManager = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Rotation is counted from the display's natural orientation, so ROTATION_0 is portrait on
        // most phones but can be landscape on a tablet.
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * The viewer's bottom padding for a system inset: none when the navigation bar stands beside
     * the content (a phone in landscape), else the inset.
     */
    public static int getBottomPadding(android.app.Activity activity, int bottom) {
        // Both conditions are needed: a tablet in landscape keeps the bar at the bottom and still
        // needs the inset.
        if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                && getLayoutMode(activity) == ViewerLayoutMode.BESIDE) {
            return 0;
        }
        // A negative inset is clamped to 0.
        return Math.max(bottom, 0);
    }

    /** The downloaded font file of a family in the environment's font directory (fontDir beside the files dir), where it is unpacked. */
    private static java.io.File getFontFile(Context context, app.model.FontFamily family) {
        java.util.ResourceBundle res = java.util.ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        // Mincho selects its own name key, and any other family selects the gothic key.
        String key = family == app.model.FontFamily.TUKUSHI_MINCHO ? "FontMainNameXMDF" : "FontMainGothicNameXMDF";
        // The names are trimmed because bundle values may carry trailing spaces; the path is the
        // parent of the files directory, then fontDir, then the font name.
        return new java.io.File(new java.io.File(context.getFilesDir().getParentFile(), res.getString("fontDir").trim()), res.getString(key).trim());
    }

    public static boolean isFontInstalled(app.model.FontFamily family) {
        // isFile is false both for a missing path and for a directory of that name.
        return getFontFile(MainApplication.appContext, family).isFile();
    }

    public static void removeFont(Context context, app.model.FontFamily family) {
        // The delete result is not checked, and a missing file is left as it is.
        getFontFile(context, family).delete();
    }

    /** Which downloaded fonts are installed: both (ALL), one of them, or NONE. */
    public static FontFamily getFontFamily() {
        // Returns the app.display FontFamily, which is a different type from the app.model family
        // checked here.
        boolean mincho = isFontInstalled(app.model.FontFamily.TUKUSHI_MINCHO);
        boolean gothic = isFontInstalled(app.model.FontFamily.TUKUSHI_GOTHIC);
        if (mincho && gothic) {
            return FontFamily.ALL;
        }
        // For example, only gothic installed gives TUKUSHI_GOTHIC, and neither installed gives
        // NONE.
        return mincho ? FontFamily.TUKUSHI_MINCHO : gothic ? FontFamily.TUKUSHI_GOTHIC : FontFamily.NONE;
    }

    /**
     * The padding (x, y) that puts the menu view's content beside a text selection: below its end
     * (anchorEnd) or above its start, left of the column in vertical text, kept on screen.
     */
    public static android.graphics.Point calculatePadding(android.app.Activity activity, android.view.View menu, int startX, int startY,
                                                          int endX, int endY, boolean anchorEnd, boolean vertical) {
        // the whole sheet as laid out (all its buttons), less the padding of where it was shown last
        menu.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
        int width = menu.getMeasuredWidth() - menu.getPaddingLeft() - menu.getPaddingRight();
        int height = menu.getMeasuredHeight() - menu.getPaddingTop() - menu.getPaddingBottom();
        int x;
        int y;
        if (vertical) {
            // In vertical text the content ends at the anchor's x, so it sits to the left;
            // anchored at the end, it also ends at the end's y.
            x = (anchorEnd ? endX : startX) - width;
            y = anchorEnd ? endY - height : startY;
        } else {
            // In horizontal text the content goes below the end point, or above the start by the
            // content's height.
            x = anchorEnd ? endX : startX;
            y = anchorEnd ? endY : startY - height;
        }
        // Clamped to keep the content on screen; content larger than the screen is pinned at 0.
        // Example: horizontal, anchorEnd, end (900, 500), content 300 by 200 on a 1080 by 1920
        // screen gives x = min(900, 780) = 780 and y = 500.
        x = Math.max(0, Math.min(x, getScreenWidth(activity) - width));
        y = Math.max(0, Math.min(y, getScreenHeight(activity) - height));
        return new android.graphics.Point(x, y);
    }

    /**
     * Offsets (dx, dy) tried around a long-pressed point, level by level (0 to 10, 4 px apart):
     * forwardTable along the line first (horizontal text), backwardTable down the column first.
     */
    public static final int[][][] forwardTable = buildSearchTable(true);
    public static final int[][][] backwardTable = buildSearchTable(false);

    private static int[][][] buildSearchTable(boolean lineFirst) {
        // Level 0 holds only (0, 0). Level n holds the 8n points on the square ring n steps of 4
        // px out, so level 10 reaches 40 px with 80 points.
        int[][][] table = new int[11][][];
        for (int level = 0; level < table.length; level++) {
            int d = level * 4;
            java.util.ArrayList<int[]> ring = new java.util.ArrayList<>();
            for (int a = -d; a <= d; a += 4) {
                for (int b = -d; b <= d; b += 4) {
                    // Keeps only the points on the ring's edge, so inner points already tried at
                    // lower levels are not repeated.
                    if (Math.max(Math.abs(a), Math.abs(b)) == d) {
                        // lineFirst swaps the pair so the inner loop varies dx: level 1 of
                        // forwardTable starts (-4,-4), (0,-4), (4,-4), while backwardTable starts
                        // (-4,-4), (-4,0), (-4,4).
                        ring.add(lineFirst ? new int[]{b, a} : new int[]{a, b});
                    }
                }
            }
            table[level] = ring.toArray(new int[0][]);
        }
        return table;
    }

    /**
     * The user id the store pages receive in the user agent, in the store's own cipher. That cipher
     * is not in this build (as CipherUtil.encrypt), so this refuses and the caller sends no id.
     */
    public static byte[] encodeToBytes(String value) throws app.error.EditionFetchException {
        throw new app.error.EditionFetchException("the store's user id cipher is not in this build");
    }

    /**
     * The user id from the key the store's login page hands over. The store's cipher is not in this
     * build (see encodeToBytes), so the key is taken as the plain id; the caller keeps it only when
     * it is an 8-digit number.
     */
    public static String decodeUserId(String userIdKey) {
        // Only surrounding whitespace is removed, so " 12345678 " becomes "12345678".
        return userIdKey.trim();
    }

    /** An activation starts a new account: the store session of the previous one is removed. */
    public static void prepare(android.app.Activity activity) {
        // Removes every cookie in the app's WebView cookie store. With a null callback the removal
        // finishes in the background without notice; activity is not read.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Applies the server's forced release of this device (code -21001): the user's data is
     * formatted, as after the access error of the same code.
     */
    public static void forceRelease(Context context) {
        // context is not read; the shared AccessErrorHandler instance runs the format.
        app.storage.AccessErrorHandler.getInstance().startFormatPractice();
    }
}

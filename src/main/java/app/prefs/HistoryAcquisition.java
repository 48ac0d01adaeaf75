/*
 * Tracks when history was last fetched, as a shared static string in the shelf store, along with
 * new-volume and badge flags. It uses the same stash pattern: saveServerDate() stores a server
 * time formatted with dateTimeFormat, and the next saveAcquisitionDate() uses that time instead of
 * its argument, resets the stash to the sentinel and persists the winner. resetAcquisitionDate()
 * puts the sentinel back into both the store and the field.
 */
package app.prefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;
import app.display.Logger2;
import app.display.DateUtil;

public final class HistoryAcquisition {
    public static String historyAcquisitionDate;
    public static String historyServerDate;
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static String historyCount = "";
    /**
     * Loaded when the class initializes; if the bundle is missing, getBundle throws and the class
     * cannot be used.
     */
    public static final ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    public HistoryAcquisition() {
        historyAcquisitionDate = PreferenceManager2.getInstance().getString2("history_acquisition_date", "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * The code argument is ignored, so this behaves like the no-argument constructor.
     */
    public HistoryAcquisition(int code) {
        this();
    }

    public static void resetAcquisitionDate() {
        PreferenceManager2.getInstance().putString("history_acquisition_date", "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        historyAcquisitionDate = PreferenceManager2.getInstance().getString2("history_acquisition_date", "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Returns the stored text, or "" when unset, and caches it in the static field.
     */
    public static String getHistoryCount() {
        historyCount = PreferenceManager2.getInstance().getString2("history_count", "", PreferenceKey.SHELF_PREFERNCE);
        return historyCount;
    }

    public static void saveAcquisitionDate(String historyDate) {
        historyServerDate = PreferenceManager2.getInstance().getString2("history_acquisition_serverdate", "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE);
        // A stashed server time wins over historyDate; comparing against the sentinel is how the
        // code tells a stash from no stash.
        if (!historyServerDate.equals("1970-01-01T00:00:00Z")) {
            historyAcquisitionDate = historyServerDate;
            PreferenceManager2.getInstance().putString("history_acquisition_serverdate", "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
            historyServerDate = PreferenceManager2.getInstance().getString2("history_acquisition_serverdate", "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE);
        } else {
            historyAcquisitionDate = historyDate;
        }
        Logger2.debug();
        PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "history_acquisition_date", historyAcquisitionDate, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Returns null on a parse failure, so callers must check. With dateFormat, the sentinel parses
     * to midnight on its first date in the default time zone, because parse(String) reads only as
     * much text as the pattern needs.
     */
    public static Date parseAcquisitionDate(SimpleDateFormat sdf) {
        try {
            if (sdf != null) {
                Logger2.debug();
                return sdf.parse(historyAcquisitionDate);
            }
            DateFormat format = dateTimeFormat;
            Logger2.debug();
            return format.parse(historyAcquisitionDate);
        } catch (ParseException e) {
            e.toString();
            Logger2.error();
            return null;
        }
    }

    public static void saveServerDate(String _serverdate) {
        // An empty string skips the write; null would throw at equals.
        if (!_serverdate.equals("")) {
            Date setdate = DateUtil.parseToJst(_serverdate, "EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "Etc/GMT");
            String serverdate = dateTimeFormat.format(setdate);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "history_acquisition_serverdate", serverdate, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
        }
    }

    /**
     * These flags go straight to the store with no cached copy, so every instance sees the same
     * values.
     */
    public boolean getHasNewVolume() {
        return PreferenceManager2.getInstance().getBoolean2("history_is_has_new_volume", false, PreferenceKey.SHELF_PREFERNCE);
    }

    public void setHasNewVolume(boolean isNewVolume) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "history_is_has_new_volume", isNewVolume, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public boolean getActionBarBadge() {
        return PreferenceManager2.getInstance().getBoolean2("history_is_actionbar_badge", false, PreferenceKey.SHELF_PREFERNCE);
    }

    public void setActionBarBadge(boolean badge) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "history_is_actionbar_badge", badge, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }
}

/*
 * Tracks when disposable data was last fetched, as a shared static string kept in the shelf store
 * under disposable_acquisition_date. saveServerDate() stashes a time supplied by the server. The
 * next saveAcquisitionDate() prefers that stashed time over its argument, resets the stash to the
 * sentinel default, and persists whichever value won.
 */
package app.prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;
import app.display.DateUtil;

public final class DisposableAcquisition {
    public static String disposableAcquisitionDate;
    public static String disposableServerDate;
    /**
     * Has the same shape as the sentinel default, so stored values and the default share one
     * format.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZ");

    /**
     * Only refreshes the static field, which every instance shares.
     */
    public DisposableAcquisition() {
        disposableAcquisitionDate = PreferenceManager2.getInstance().getString2("disposable_acquisition_date", "19700101T000000+0900", PreferenceKey.SHELF_PREFERNCE);
    }

    public static void saveAcquisitionDate(String disposableDate) {
        disposableServerDate = PreferenceManager2.getInstance().getString2("disposable_acquisition_serverdate", "19700101T000000+0900", PreferenceKey.SHELF_PREFERNCE);
        if (!disposableServerDate.equals("19700101T000000+0900")) {
            disposableAcquisitionDate = disposableServerDate;
            PreferenceManager2.getInstance().putString("disposable_acquisition_serverdate", "19700101T000000+0900", PreferenceKey.SHELF_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
            // Re-reading keeps disposableServerDate equal to what the store now holds, which is
            // the sentinel.
            disposableServerDate = PreferenceManager2.getInstance().getString2("disposable_acquisition_serverdate", "19700101T000000+0900", PreferenceKey.SHELF_PREFERNCE);
        } else {
            disposableAcquisitionDate = disposableDate;
        }
        PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "disposable_acquisition_date", disposableAcquisitionDate, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public static void saveServerDate(String _serverdate) {
        if (!_serverdate.equals("")) {
            // Expects an RFC 1123-style date text in the US locale. An empty string skips the
            // write, while null would throw at equals.
            Date setdate = DateUtil.parseToJst(_serverdate, "EEE, dd MMM yyyy HH:mm:ss z", Locale.US, "Etc/GMT");
            String serverdate = dateFormat.format(setdate);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "disposable_acquisition_serverdate", serverdate, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
        }
    }
}

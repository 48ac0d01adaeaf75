/*
 * Wraps PreferenceManager2 writes so that each put is followed at once by a commit. The put and
 * the commit take separate PreferenceKey values, so a caller names the file to write and the file
 * to commit. The put, save and AndCommit variants all reach the same two calls. The remaining
 * methods are string, bundle and number formatting helpers with no shared state.
 */
package app.helper;

import android.os.Bundle;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

/**
 * Shared helpers the callers use to write a preference and commit its file in one call, plus
 * the string joins they share. Callers add members here as they need them.
 */
public final class PreferenceEditor {
    private PreferenceEditor() {
    }

    public static void putBooleanAndCommit(PreferenceManager2 manager, String name, boolean value,
                                           PreferenceKey type, PreferenceKey commitType) {
        // The commit has to follow the put; committing first would write the file before this
        // value is in it.
        manager.putBoolean(name, value, type);
        manager.commitPreferences(commitType);
    }

    public static void putStringAndCommit(PreferenceManager2 manager, String name, String value,
                                          PreferenceKey type, PreferenceKey commitType) {
        manager.putString(name, value, type);
        manager.commitPreferences(commitType);
    }

    public static void putBoolean(PreferenceManager2 manager, String name, boolean value,
                                  PreferenceKey type, PreferenceKey commitType) {
        // Behaves exactly like putBooleanAndCommit, so even a plain put is committed here.
        putBooleanAndCommit(manager, name, value, type, commitType);
    }

    public static void putString(PreferenceManager2 manager, String name, String value,
                                 PreferenceKey type, PreferenceKey commitType) {
        // putString and saveString both commit as well, exactly like putStringAndCommit.
        putStringAndCommit(manager, name, value, type, commitType);
    }

    public static void saveString(PreferenceManager2 manager, String name, String value,
                                  PreferenceKey type, PreferenceKey commitType) {
        putStringAndCommit(manager, name, value, type, commitType);
    }

    /** A temporary file's name: prefix, name, suffix and part suffix joined. */
    public static String formatTempName(String prefix, String fileName, String suffix, String partSuffix) {
        // For example, "tmp_", "book", ".epub" and ".part" give "tmp_book.epub.part". A null
        // argument appears as the text "null", by Java string concatenation.
        return prefix + fileName + suffix + partSuffix;
    }

    /** Reads the flag (callers ignore its value) and hands back the manager for the next read. */
    public static PreferenceManager2 loadBoolean(String name, boolean defValue, PreferenceKey type) {
        PreferenceManager2 manager = PreferenceManager2.getInstance();
        manager.getBoolean2(name, defValue, type);
        return manager;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** A bundle holding one string parameter, for an analytics event. */
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** The value with digit grouping between a prefix and a suffix: 1000, "\u00a5", " OFF" gives "\u00a51,000 OFF". */
    public static String formatWithAffixes(int value, String prefix, String suffix) {
        // "#,##0" groups thousands and keeps at least one digit, so 0 gives prefix, "0", suffix.
        // The grouping sign follows the default locale. The affixes apply only to values of 0 and
        // above; a negative value keeps the default minus sign and no affixes.
        java.text.DecimalFormat format = new java.text.DecimalFormat("#,##0");
        format.setPositivePrefix(prefix);
        format.setPositiveSuffix(suffix);
        return format.format(value);
    }
}

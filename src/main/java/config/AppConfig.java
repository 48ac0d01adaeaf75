/*
 * A lazily created singleton reads app_uuid from the Kinesis log preferences, and creates and
 * commits a random one when it is absent. Static helpers keep one JSON log record per type under
 * json_string_<type>, committing after each change.
 */
package config;

import java.util.UUID;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

/**
 * The installation's identity (app_uuid) and the analytics log records kept for a later send,
 * both stored in the Kinesis log preferences. The UUID is made once and kept until a data reset
 * replaces it.
 */
public final class AppConfig {

    private static AppConfig instance;

    /** The installation's random identifier, sent with analytics logs and recommend requests. */
    public String uuid;

    private AppConfig() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        // With an empty default, a missing key and a stored empty value both lead to a new UUID.
        uuid = prefs.getString2("app_uuid", "", PreferenceKey.KINESIS_LOG_PREFERENCE);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.putString("app_uuid", uuid, PreferenceKey.KINESIS_LOG_PREFERENCE);
            prefs.commitPreferences(PreferenceKey.KINESIS_LOG_PREFERENCE);
        }
    }

    /**
     * Synchronized so that two first callers cannot each make and store a different UUID.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** Keeps the log record of this type for a later send (one record per type). */
    public static void storeLog(int type, String json) {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        // E.g. type 3 writes json_string_3, and storing type 3 again overwrites it.
        prefs.putString("json_string_" + type, json, PreferenceKey.KINESIS_LOG_PREFERENCE);
        prefs.commitPreferences(PreferenceKey.KINESIS_LOG_PREFERENCE);
    }

    /** Drops the kept log record of this type. */
    public static void removeLog(int type) {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.removePreference("json_string_" + type, PreferenceKey.KINESIS_LOG_PREFERENCE);
        prefs.commitPreferences(PreferenceKey.KINESIS_LOG_PREFERENCE);
    }
}

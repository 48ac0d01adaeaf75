// The preference files of BLPreferenceService, as PreferenceManager2 reaches them across the binder.
package jp.telbevo.reader.service.common;

interface IBLPreferenceService {
    void clear(String name);
    void commit(String name);
    boolean getBoolean(String key, boolean defValue, String name);
    float getFloat(String key, float defValue, String name);
    int getInt(String key, int defValue, String name);
    long getLong(String key, long defValue, String name);
    String getString(String key, String defValue, String name);
    void putBoolean(String key, boolean value, String name);
    void putFloat(String key, float value, String name);
    void putInt(String key, int value, String name);
    void putLong(String key, long value, String name);
    void putString(String key, String value, String name);
    void remove(String key, String name);
}

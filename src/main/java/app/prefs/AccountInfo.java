/*
 * Keeps the account's user ID, its key, the previous user ID and a new-user flag in one shared
 * instance backed by the account preference store. Getters load the stored values lazily on first
 * use. Status checks compare the user IDs against a sample ID read from a resource bundle. Callers
 * change the public fields, then call save to persist them.
 */
package app.prefs;

import java.util.ResourceBundle;

import app.display.StringUtil;
import app.helper.PreferenceEditor;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

public final class AccountInfo {
    public static final AccountInfo INSTANCE = new AccountInfo();
    public String userId = "";
    public String userIdKey = "";
    public String previousUserId = "";
    /**
     * Set by load. Getters read the store only while this is false, so any field assigned before
     * the first getter call is replaced by the stored value.
     */
    public boolean loaded = false;
    public boolean newUser = true;

    public void save() {
        // The three string puts commit nothing themselves; the boolean write after them goes
        // through the put-and-commit helper on the same store.
        PreferenceManager2.getInstance().putString("store_userid", userId, PreferenceKey.ACCOUNT_PREFERENCE);
        PreferenceManager2.getInstance().putString("store_useridkey", userIdKey, PreferenceKey.ACCOUNT_PREFERENCE);
        PreferenceManager2.getInstance().putString("store_prevoius", previousUserId, PreferenceKey.ACCOUNT_PREFERENCE);
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "store_newuser", newUser, PreferenceKey.ACCOUNT_PREFERENCE, PreferenceKey.ACCOUNT_PREFERENCE);
        // A non-empty key also clears the need-login flag in the shelf store; an empty key leaves
        // that flag as it was.
        if(!StringUtil.isEmpty(userIdKey)) {
            PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "error_need_login", false, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
        }
    }

    public void load() {
        userId = PreferenceManager2.getInstance().getString("store_userid", "", PreferenceKey.ACCOUNT_PREFERENCE);
        userIdKey = PreferenceManager2.getInstance().getString("store_useridkey", "", PreferenceKey.ACCOUNT_PREFERENCE);
        previousUserId = PreferenceManager2.getInstance().getString("store_prevoius", "", PreferenceKey.ACCOUNT_PREFERENCE);
        // With nothing stored, newUser reads true and every string reads empty.
        newUser = PreferenceManager2.getInstance().getBoolean("store_newuser", true, PreferenceKey.ACCOUNT_PREFERENCE);
        loaded = true;
    }

    public String getPreviousUserId() {
        if (!loaded)
            load();
        return previousUserId;
    }

    public String getUserId() {
        if (!loaded)
            load();
        return userId;
    }

    public String getUserIdKey() {
        if (!loaded)
            load();
        return userIdKey;
    }

    public boolean isCorrectAccount() {
        return AccountStatus.CORRECT_ACCOUNT == getAccountStatus();
    }

    /**
     * Tests previousUserId rather than userId: true when it is empty or equals the bundle's sample
     * ID.
     */
    public boolean isEmptyOrSample() {
        if (!loaded) {
            load();
        }
        final ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        return previousUserId.length() == 0 || previousUserId.equals(resources.getString("sampleUserId"));
    }

    public void updatePreviousUserId() {
        if (!loaded) {
            load();
        }
        ResourceBundle localizedResources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        // Only the in-memory field changes, so call save to persist it; a user ID equal to the
        // sample ID never replaces the previous ID.
        if (!userId.equals(localizedResources.getString("sampleUserId"))) {
            previousUserId = userId;
        }
    }

    public AccountStatus getAccountStatus() {
        if (!loaded)
            load();
        // Only two outcomes: NOT_REGISTERED for an empty or sample user ID, otherwise
        // CORRECT_ACCOUNT.
        AccountStatus accountStatus = AccountStatus.CORRECT_ACCOUNT;
        int len = userId.length();
        ResourceBundle resx = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        if ((0 == len) || userId.equals(resx.getString("sampleUserId"))) {
            accountStatus = AccountStatus.NOT_REGISTERED;
        }
        return accountStatus;
    }
}

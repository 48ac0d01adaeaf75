/*
 * Mirrors shelf-level user state from the shelf store. The constructor loads every instance field,
 * and each setter writes its field and commits at once, so the object and the store stay in step
 * without a separate save. The static methods handle rebuild progress and async-removal flags
 * directly in the store, with no cached copy. login() and logout() are compound: each runs several
 * setters, each with its own commit, and writes login_user last.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;
import app.display.Logger2;

public final class ShelfState {
    /**
     * The code argument is not used. Defaults mostly match the field initializers; prefixBaseUrl
     * is the exception and becomes "" rather than null when unset.
     */
    public ShelfState(int code) {
        boot = PreferenceManager2.getInstance().getInt2("boot", 1, PreferenceKey.SHELF_PREFERNCE);
        confirmedSync = PreferenceManager2.getInstance().getBoolean2("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE);
        // Read through the object returned by PreferenceEditor.loadBoolean, from the same shelf
        // store.
        prefixBaseUrl = PreferenceEditor.loadBoolean("webview_permission", false, PreferenceKey.SHELF_PREFERNCE).getString2("prefix_baseUrl", "", PreferenceKey.SHELF_PREFERNCE);
        firstUser = PreferenceEditor.loadBoolean("first_Install_State", false, PreferenceKey.SHELF_PREFERNCE).getBoolean2("first_user", true, PreferenceKey.SHELF_PREFERNCE);
        firstUserExtension = PreferenceManager2.getInstance().getInt2("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE);
        loginUser = PreferenceManager2.getInstance().getBoolean2("login_user", false, PreferenceKey.SHELF_PREFERNCE);
        loginUserExt = PreferenceManager2.getInstance().getInt2("login_user_ext", 0, PreferenceKey.SHELF_PREFERNCE);
        loginUserAction = PreferenceManager2.getInstance().getString2("login_user_action", "", PreferenceKey.SHELF_PREFERNCE);
        loginUserLabel = PreferenceManager2.getInstance().getString2("login_user_label", "", PreferenceKey.SHELF_PREFERNCE);
        loginUserPurchased = PreferenceManager2.getInstance().getBoolean2("login_user_purchased", true, PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Java runs field initializers before the constructor body, so the stored values overwrite
     * these even though they appear later in the text.
     */
    public int boot = 1;
    public boolean confirmedSync = false;
    public String prefixBaseUrl = null;
    public boolean firstUser = true;
    public int firstUserExtension = 0;
    public boolean loginUser = false;
    public int loginUserExt = 0;
    public String loginUserAction = "";
    public String loginUserLabel = "";
    public boolean loginUserPurchased = true;

    /**
     * Both tests must pass, so either clearing firstUser or any nonzero extension ends first-user
     * status. Example: firstUser true with extension 3 gives false.
     */
    public final boolean isFirstUser() {
        return firstUser && firstUserExtension == 0;
    }

    /**
     * Writes extension 3 first and then the flag, and each step commits on its own.
     */
    public final void finishFirstUser() {
        setFirstUserExtension(3);
        clearFirstUser();
    }

    public final void setConfirmedSync(boolean confirmedSync) {
        this.confirmedSync = confirmedSync;
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "confirmed_sync", this.confirmedSync, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public final void clearFirstUser() {
        this.firstUser = false;
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "first_user", this.firstUser, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public final void setFirstUserExtension(int firstUserExtension) {
        this.firstUserExtension = firstUserExtension;
        PreferenceManager2.getInstance().putInt("first_user_extension", this.firstUserExtension, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    public final void setLoginUserExt(int loginUserExt) {
        this.loginUserExt = loginUserExt;
        PreferenceManager2.getInstance().putInt("login_user_ext", this.loginUserExt, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Both strings are put before a single commit, so the pair is written together.
     */
    public final void setLoginUserInfo(String action, String label) {
        this.loginUserAction = action;
        this.loginUserLabel = label;
        PreferenceManager2.getInstance().putString("login_user_action", this.loginUserAction, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putString("login_user_label", this.loginUserLabel, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * login() and logout() differ only in their values: login sets ext 0, purchased false and
     * loginUser true, while logout sets ext 2, purchased true and loginUser false. Both clear the
     * action and the label.
     */
    public final void login() {
        setLoginUserExt(0);
        setLoginUserPurchased(false);
        setLoginUserInfo("", "");
        loginUser = true;
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "login_user", loginUser, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public final void logout() {
        setLoginUserExt(2);
        setLoginUserPurchased(true);
        setLoginUserInfo("", "");
        loginUser = false;
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "login_user", loginUser, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public final void setLoginUserPurchased(boolean loginPurchased) {
        this.loginUserPurchased = loginPurchased;
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "login_user_purchased", loginUserPurchased, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Any stored value other than 0 counts as rebuilding, including ids outside ShelfRebuildState.
     */
    public static boolean isShelfRebuilding() {
        return getShelfRebuildState() != ShelfRebuildState.NO_STATE.getId();
    }

    public static int getShelfRebuildState() {
        return PreferenceManager2.getInstance().getInt2("shelf_rebuild", ShelfRebuildState.NO_STATE.getId(), PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Sets the state back to NO_STATE, clears recovery, then removes the four rebuild_* keys and
     * commits once; the first two steps each commit on their own before that.
     */
    public static void resetShelfRebuild() {
        setShelfRebuild(ShelfRebuildState.NO_STATE.getId());
        setShelfRebuildRecovery(false);
        PreferenceManager2.getInstance().removePreference("rebuild_acquisition_date", PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().removePreference("rebuild_revision_no", PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().removePreference("rebuild_change_flg", PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().removePreference("rebuild_disposable_date", PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Takes a raw int with no check against the ShelfRebuildState ids.
     */
    public static void setShelfRebuild(int state) {
        Logger2.debug();
        PreferenceManager2.getInstance().putInt("shelf_rebuild", state, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    public static void setShelfRebuildRecovery(boolean recovery) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "shelf_rebuild_recovery", recovery, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public static void setRestartAppDialog(boolean showDialog) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "restart_app_dialog", showDialog, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * The four removal flags below each go to their own key with an immediate commit; the recovery
     * variants are separate keys, not derived from the main ones.
     */
    public static void setRemoveContentsAsync(boolean removeStatus) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "remove_contents_async", removeStatus, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public static void setRemoveContentsAsyncRecovery(boolean removeStatus) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "remove_contents_async_recovery", removeStatus, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public static void setRemovePhysicalAsync(boolean removeStatus) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "remove_physical_async", removeStatus, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public static void setRemovePhysicalAsyncRecovery(boolean removeStatus) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "remove_physical_async_recovery", removeStatus, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public static void setMultiWindowMode(int multiWindowMode) {
        PreferenceManager2.getInstance().putInt("multi_window_mode", multiWindowMode, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * Stores the text "true" rather than a boolean, so readers must fetch it as a string.
     */
    public static void markFirstBookshelfGuideShown() {
        PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "execute_first_bookshelf_guide", "true", PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }
}

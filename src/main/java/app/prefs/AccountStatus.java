/*
 * Account states that AccountInfo.getAccountStatus derives from the stored user ID.
 */
package app.prefs;

public enum  AccountStatus {
    /** ユーザー登録されていない */
    NOT_REGISTERED,
    /** ユーザーIDが不正 */
    ILLEGAL_ACCOUNT,
    /** ユーザーIDが正常 */
    CORRECT_ACCOUNT
}

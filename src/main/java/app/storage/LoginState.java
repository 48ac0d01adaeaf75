package app.storage;

public enum LoginState {
    /** ログアウト状態 */
    LOGIN_OFF,
    /** ログイン試行中 */
    LOGIN_TRYING,
    /** ログイン中 */
    LOGIN_ON
}

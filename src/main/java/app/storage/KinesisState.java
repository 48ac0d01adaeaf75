package app.storage;

/**
 * 初期化状態管理列挙型
 */
public enum KinesisState {
    /** 未初期化 */
    UNINITIALIZED,
    /** 初期化中 */
    INITIALIZING,
    /** 初期化完了(recorderが利用可能) */
    INITIALIZED
}

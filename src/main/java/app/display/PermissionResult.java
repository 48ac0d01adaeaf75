package app.display;

/**
 * 権限チェックの結果
 */
public enum PermissionResult {
    /** 必要な権限をすべて取得済み */
    ALL_WITH_PERMISSION,
    /** 取得していない必要な権限がある */
    LACK_OF_PERMISSION
}

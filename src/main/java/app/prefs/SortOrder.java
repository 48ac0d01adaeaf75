package app.prefs;

/**
 * ソート順
 */
public enum SortOrder {
  /**
   * none
   */
  NONE,
  /**
   * 昇順
   */
  ASCENDING,
  /**
   * 降順
   */
  DESCENDING
}

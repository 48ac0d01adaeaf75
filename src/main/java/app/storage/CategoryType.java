/*
 * Category classification values: none, normal and kana.
 */
package app.storage;

/** カテゴリ分類 */
public enum CategoryType {
    CATEGORY_NONE,
    CATEGORY_NORMAL,
    CATEGORY_KANA

}

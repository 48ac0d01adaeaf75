/*
 * Holds integer sort codes for six lists in a shared instance. The field initializers and the
 * defaults passed in load are the same values, so a fresh instance and a load with no stored keys
 * agree. load replaces each code from the SORT_SHELF_PREFERNCE store.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

/**
 * ソート設定.
 */
public final class SortSettings {

  /**
   * 本棚の検索結果ソート設定.
   */
  public int searchShelfSort = 1;

  /**
   * 書店の検索結果ソート設定.
   */
  public int searchStoreSort = 14;

  /**
   * ダウンロード済みのソート設定.
   */
  public int downloadedBooksSort = 13;

  /**
   * 未購入続巻のソート設定.
   */
  public int unpurchasedSequelSort = 17;

  /**
   * 本追加リストのソート設定.
   */
  public int addBooksSort = 1;

  /**
   * ブックマーク本棚のソート設定.
   */
  public int bookmarkShelfSort = 1;


  /**
   * インスタンス.
   */
  public static SortSettings instance = new SortSettings();

  /**
   * インスタンス取得.
   *
   * @return インスタンス
   */
  public static SortSettings getInstance() {
    // The field is public and non-final, so it is rebuilt here if something set it to null.
    if (instance == null) {
      instance = new SortSettings();
    }

    return instance;
  }

  /**
   * 設定情報読み込み.
   */
  public void load() {
    // Each key falls back to its field's initial value, such as 1 for the shelf search sort, so a
    // missing key leaves the default in place.
    searchShelfSort = PreferenceManager2.getInstance()
        .getInt2("sort_search_shelf", 1,
                 PreferenceKey.SORT_SHELF_PREFERNCE);

    searchStoreSort = PreferenceManager2.getInstance()
        .getInt2("sort_search_store", 14,
                 PreferenceKey.SORT_SHELF_PREFERNCE);

    downloadedBooksSort = PreferenceManager2.getInstance()
        .getInt2("sort_downloaded_books", 13,
                 PreferenceKey.SORT_SHELF_PREFERNCE);

    addBooksSort = PreferenceManager2.getInstance()
        .getInt2("sort_add_books", 1,
                 PreferenceKey.SORT_SHELF_PREFERNCE);

    bookmarkShelfSort = PreferenceManager2.getInstance()
        .getInt2("sort_bookmark_shelf", 1,
                 PreferenceKey.SORT_SHELF_PREFERNCE);

    unpurchasedSequelSort = PreferenceManager2.getInstance()
        .getInt2("sort_unpurchased_sequel_books",
                 17,
                 PreferenceKey.SORT_SHELF_PREFERNCE);
  }
}

/*
 * List adapter for a user shelf that reuses the default shelf list adapter and changes only which
 * rows are enabled.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModelSmall;

/**
 * ユーザーの棚
 * 書籍一覧のView用Adapter.
 *
 */
public class UserShelfListViewAdapter extends DefaultShelfListViewAdapter {

  /**
   * 棚リストView操作クラス.
   *
   * @param context 実行環境情報
   * @param textViewResourceId ListViewのリソースID
   * @param books 書籍情報
   * @param parent 親ビュー情報
   */
  public UserShelfListViewAdapter(final Context context, final int textViewResourceId,
      final ArrayList<BookTitleModelSmall> books, final AbstractBSBaseFragment parent) {
    super(context, textViewResourceId, books, parent);
  }

  @Override
  public boolean isEnabled(final int position) {
      boolean ret = false;
      // With a null or empty book list every position is disabled, so position 0 of an empty shelf
      // returns false; otherwise the superclass decides.
      if ((mBooks != null) && (0 < mBooks.size())) {
          ret = super.isEnabled(position);
      }
      return ret;
  }
}

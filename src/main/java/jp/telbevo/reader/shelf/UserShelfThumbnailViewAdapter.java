package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModelSmall;

/**
 * ユーザーの棚
 * 書籍一覧のサムネイルView用Adapter.
 *
 */
public class UserShelfThumbnailViewAdapter extends DefaultShelfThumbnailViewAdapter {

    /**
     * 棚サムネイルView操作クラス.
     *
     * @param context 実行環境
     * @param textViewResourceId ListViewのリソースID
     * @param books 書籍情報
     * @param parent 親ビュー
     */
    public UserShelfThumbnailViewAdapter(final Context context, final int textViewResourceId,
        final ArrayList<BookTitleModelSmall> books, final AbstractBSBaseFragment parent) {
        // This adds nothing to the default adapter beyond its type, which UserShelfFragment
        // returns.
        super(context, textViewResourceId, books, parent);
    }
}

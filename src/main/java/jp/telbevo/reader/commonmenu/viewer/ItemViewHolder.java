/*
 * Caches one book row's child views; getView stores it as the row's tag so it can rebind a
 * recycled row without findViewById.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public final class ItemViewHolder {

    public ImageView statusIcon;

    public ThumbnailView thumbnail;

    // ダウンロードのプログレスバー
    public ProgressBar progressBar;

    /** コンテンツ順番 */
    public TextView orderText;
}

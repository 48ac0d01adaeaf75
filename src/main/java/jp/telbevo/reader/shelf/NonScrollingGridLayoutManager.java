/*
 * A GridLayoutManager that arranges items in spanCount spans but reports that neither axis can
 * scroll, so the RecyclerView lays out its items without scrolling them itself.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * スクロールさせない GridLayoutManager
 * */
class NonScrollingGridLayoutManager extends GridLayoutManager {
    /**
     * スクロールさせたくないRecycleView内のAdapter.
     */
    final HomeAdapter homeAdapter;

    /**
     * コンストラクタ.
     * @param homeAdapter スクロールさせたくないRecycleView内のAdapter
     * @param context 引継ぎ
     * @param spanCount 引継ぎ
     */
    public NonScrollingGridLayoutManager(
            final HomeAdapter homeAdapter,
            final Context context,
            final int spanCount) {
        super(context, spanCount);
        this.homeAdapter = homeAdapter;
    }

    /**
     * RecyclerView checks this before handling vertical drags and flings, and false makes it
     * ignore them.
     */
    @Override
    public boolean canScrollVertically() {
        // 縦スクロールをfalseに
        return false;
    }

    /**
     * Horizontal scrolling is refused too, so the grid stays fixed even when set to horizontal
     * orientation.
     */
    @Override
    public boolean canScrollHorizontally() {
        // 横スクロールも併せてfalseに
        return false;
    }
}

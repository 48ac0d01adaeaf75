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
    final OblaVelAdapter oblaVelAdapter;

    /**
     * コンストラクタ.
     * @param oblaVelAdapter スクロールさせたくないRecycleView内のAdapter
     * @param context 引継ぎ
     * @param spanCount 引継ぎ
     */
    public NonScrollingGridLayoutManager(
            final OblaVelAdapter oblaVelAdapter,
            final Context context,
            final int spanCount) {
        super(context, spanCount);
        // The adapter is kept but not read in this class.
        this.oblaVelAdapter = oblaVelAdapter;
    }

    /**
     * Scrolling is turned off so the grid inside the outer home list sizes to its content and the
     * outer list handles every scroll.
     */
    @Override
    public boolean canScrollVertically() {
        // 縦スクロールをfalseに
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        // 横スクロールも併せてfalseに
        return false;
    }
}

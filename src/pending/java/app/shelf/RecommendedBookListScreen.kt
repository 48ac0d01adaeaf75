@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.shelf

import app.insets.applyInsetsPadding
import app.component.ActiveAware
import app.feature.dispatch.ActivityViewModel
import app.scope.ComponentScope
import app.scoping.fragmentScope
import app.scoping.resolveViewModel
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import android.os.Bundle
import android.view.View
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.RecommendedBookListFragment
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView

/**
 * おすすめ書籍リスト画面
 *
 * このフラグメントは、おすすめ書籍の一覧を表示するためのUIを提供します。
 *
 * @param activity 本体アクティビティのインスタンス（`BSFragmentActivity` 型）
 */
class RecommendedBookListScreen (activity: BSFragmentActivity) : RecommendedBookListFragment(-1, activity), ActiveAware {
    /**
     * The component scope is bound to this fragment's lifecycle.
     */
    override val scope: ComponentScope by fragmentScope(this)

    // ViewModel
    private val viewModel: RecommendedBookListViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The view model is owned by this fragment, so each screen instance has its own state.
        resolveViewModel<RecommendedBookListViewModel>(ownerProducer = { this })
    }

    private val event: ActivityViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Owned by the activity, so this view model is shared with the host and other fragments.
        resolveViewModel<ActivityViewModel>(ownerProducer = { requireActivity() })
    }

    /**
     * フラグメントのビューが作成された後の初期化処理
     *
     * @param view フラグメントのビュー（`View` 型）
     * @param savedInstanceState フラグメントの状態（`Bundle?` 型）
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup is skipped if the fragment is no longer attached, because requireActivity and the
        // view lookups need an attached host.
        if (!isAdded) {
            return
        }
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PullToRefreshListView>(R.id.listView)?.refreshableView?.let {
            applyInsetsPadding(it, 37, false)
            // Turning off clipping lets list rows draw into the padding instead of being cut off
            // at the edge.
            it.clipToPadding = false
        }
        addLifecycleObserver(this)
        // Pushes this screen's top bar state, passing viewModel as the controller.
        observeTopAppBar(this, viewModel, event, true)
        // リスナーを設定
        collectEventsWhenStarted(this, viewModel.itemEvents, this@RecommendedBookListScreen::handleEvent)
    }
}

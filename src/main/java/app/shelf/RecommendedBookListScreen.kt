/*
 * Shows the recommended-book list as a Koin-scoped fragment built on RecommendedBookListFragment.
 * Once its view exists, it pads the pull-to-refresh list for insets and registers itself as a
 * lifecycle observer. It binds the top app bar to its own view model and to the activity-wide
 * ActivityViewModel. It then collects the view model's item events while started, and any event
 * sends the user back through the host activity's back-key handling.
 */
package app.shelf

import app.insets.applyInsetsPadding
import org.koin.android.scope.AndroidScopeComponent
import app.feature.dispatch.ActivityViewModel
import org.koin.core.scope.Scope
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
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
class RecommendedBookListScreen (activity: BSFragmentActivity) : RecommendedBookListFragment(-1, activity), AndroidScopeComponent {
    /**
     * Koin scope bound to this fragment's lifecycle, as AndroidScopeComponent requires.
     */
    override val scope: Scope by fragmentScope()

    // ViewModel
    private val viewModel: RecommendedBookListViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The owner is this fragment, so each screen instance gets its own view model.
        getViewModel<RecommendedBookListViewModel>(ownerProducer = { this })
    }

    private val event: ActivityViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The owner is the activity, so this instance is shared with other fragments hosted by the
        // same activity.
        getViewModel<ActivityViewModel>(ownerProducer = { requireActivity() })
    }

    /**
     * フラグメントのビューが作成された後の初期化処理
     *
     * @param view フラグメントのビュー（`View` 型）
     * @param savedInstanceState フラグメントの状態（`Bundle?` 型）
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returns before calling super when the fragment is not attached, so none of the setup
        // below runs in that case.
        if (!isAdded) {
            return
        }
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PullToRefreshListView>(R.id.listView)?.refreshableView?.let {
            // clipToPadding is turned off so list rows can scroll into the padded area instead of
            // being clipped at its edge.
            applyInsetsPadding(it, 37, false)
            it.clipToPadding = false
        }
        addLifecycleObserver(this)
        observeTopAppBar(this, viewModel, event, true)
        // リスナーを設定
        collectEventsWhenStarted(this, viewModel.itemEvents, this@RecommendedBookListScreen::handleEvent)
    }

    /** The bar's leading item goes back, as the back key does. */
    private fun handleEvent(event: EmptyStateEvent) {
        // The event's content is not inspected; every emitted event leads to back navigation.
        mActivity.onBackKeyPressed()
    }
}

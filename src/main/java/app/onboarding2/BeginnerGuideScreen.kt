/*
 * Shows the beginner guide and ties it to its Koin-provided view model. Once the base view exists,
 * the scroll view gets inset padding, the top app bar is bound to the view model and the
 * activity-wide state, and the view model's events are collected. A PageSource event runs the
 * back-key action, which FragmentProvider fetches lazily from this fragment's Koin scope.
 */
package app.onboarding2

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.BackKeyActions
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.insets.applyInsetsPadding
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.BeginnerGuideFragment
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

class BeginnerGuideScreen(activity: BSFragmentActivity) : BeginnerGuideFragment(-1, activity), AndroidScopeComponent {

    /**
     * FragmentProvider kind 1 resolves BackKeyActions from this scope, so that lookup needs the
     * fragment to be alive.
     */
    override val scope: Scope by fragmentScope()

    private val viewModel: BeginnerGuideViewModel by viewModel()

    private val state: ActivityViewModel by activityViewModel()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the layout has no view with this id, the inset step is skipped.
        val scrollView: ScrollView? = view.findViewById<ScrollView>(2131296400)
        if (scrollView != null) {
            // Lets content draw into the padding added next, so it scrolls into that area instead
            // of being cut off at its edge.
            scrollView.clipToPadding = false
            applyInsetsPadding(scrollView, 37, false)
        }

        addLifecycleObserver()
        observeTopAppBar(viewModel, state, true)
        collectEventsWhenStarted(viewModel.uiState, this::handleEvent)
    }

    /**
     * The scope lookup for BackKeyActions runs only when the first event is handled.
     */
    private val stateLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = FragmentProvider(this, 1))

    /** The bar's leading item goes back through the activity's back-key actions. */
    private fun handleEvent(event: Any?) {
        when (event) {
            // The cast is needed because FragmentProvider returns Any; other events are ignored.
            PageSource -> (stateLazy.value as BackKeyActions).launchBackKey()
        }
    }
}

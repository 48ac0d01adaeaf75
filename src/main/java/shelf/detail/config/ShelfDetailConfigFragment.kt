/*
 * Shows the detail config screen and wires its top app bar and its events. When the view is
 * created, it pads the root and the list for insets and registers itself as a lifecycle observer.
 * It then hands both view models to observeTopAppBar and sends events from DetailConfigViewModel
 * to handleEvent. Dependencies are lazies built from CreateInitValue_1 and ObtainViewModel and
 * resolved on first read; onViewCreated reads both view models, so they exist once the view does.
 */
package shelf.detail.config

import app.insets.applyInsetsPadding
import app.feature.dispatch.LogoutAction
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import jp.telbevo.reader.shelf.BSShelfDetailConfigFragment
import org.koin.androidx.scope.fragmentScope
import app.shelf.actions.BackKeyActions
import org.koin.core.scope.Scope
import org.koin.android.scope.AndroidScopeComponent
import tracking.TrackingLogger

class ShelfDetailConfigFragment :
    BSShelfDetailConfigFragment(),
    AndroidScopeComponent {
    private val scopeLazy: Lazy<Scope> = fragmentScope()
    override val scope: Scope get() = scopeLazy.value

    /**
     * ObtainViewModel index 1 reads only the provider's handlerReference, which is this fragment,
     * so the view model lives in the fragment's own store; the provider's index 3 is never invoked
     * on this path.
     */
    val configViewModel: Lazy<DetailConfigViewModel> =
        lazy(
            LazyThreadSafetyMode.NONE,
            ObtainViewModel<DetailConfigViewModel>(
                1, // methodSelectionIndex
                this, // handlerReference
                CreateInitValue_1<Fragment>(this, 3), // activityProvider
            ),
        )
    /**
     * Index 0 resolves LogoutAction from the activity's store, so it is shared with other screens
     * of the same activity.
     */
    private val activityViewModel: Lazy<LogoutAction> =
        lazy(
            LazyThreadSafetyMode.NONE,
            ObtainViewModel<LogoutAction>(
                0, // methodSelectionIndex
                this, // handlerReference
                CreateInitValue_1<FragmentActivity>(this, 0), // activityProvider
            ),
        )
    private val appSettings: Lazy<TrackingLogger> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED, CreateInitValue_1<TrackingLogger>(this, 1))
    private val backKeyActions: Lazy<BackKeyActions> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED, CreateInitValue_1<BackKeyActions>(this, 2))

    companion object {
        const val INITIAL_POSITION = 0
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        applyInsetsPadding(view, 53, false)
        listView?.let {
            applyInsetsPadding(it, 47, false)
            // Lets list content draw into the inset padding while it scrolls.
            it.clipToPadding = false
        }
        addLifecycleObserver(this)
        // connect the top app bar to this screen's view model and the activity view model
        observeTopAppBar(
            this,
            configViewModel.value,
            activityViewModel.value,
            true,
        )
        val currentFragment: Fragment = this
        collectEventsWhenStarted(currentFragment, configViewModel.value.events, ::handleEvent)
    }

    /** The bar's leading item goes back; its text button moves the data to the chosen location. */
    private fun handleEvent(event: DetailConfigUiEvent) {
        when (event) {
            ShadowPoint -> backKeyActions.value.launchBackKey()
            // GuideDialogClickListener comes from the trailing text button and calls cancel on the
            // TrackingLogger that Koin supplies through index 1.
            GuideDialogClickListener -> appSettings.value.cancel()
        }
    }
}

package app.onboarding2

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import app.feature.dispatch.ActivityViewModel
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import com.bumptech.glide.c_2
import components.ActiveAware
import fragments.FragmentScopes
import injection.InjectionScope
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.BeginnerGuideFragment
import loaders.LazyValueLoader

class BeginnerGuideScreen(activity: BSFragmentActivity) : BeginnerGuideFragment(-1, activity), ActiveAware {

    private val scopeLazy = FragmentScopes.lazyScope(this)
    override fun getScope() = scopeLazy.value as InjectionScope

    /**
     * Non-synchronized lazy values assume access only from the main thread.
     */
    private val viewModel by lazy(
        mode = LazyThreadSafetyMode.NONE,
        initializer = LazyValueLoader(13, this, FragmentProvider(this, 2))
    )

    private val state by lazy(
        mode = LazyThreadSafetyMode.NONE,
        initializer = LazyValueLoader(12, this, FragmentProvider(this, 0))
    )
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scrollView: ScrollView? = view.findViewById<ScrollView>(2131296400)
        // A layout without this view skips the scroll padding adjustment.
        if (scrollView != null) {
            scrollView.clipToPadding = false
            c_2.k(scrollView, 37, false)
        }

        addLifecycleObserver(this)
        // Touching viewModel and state here forces both lazy loaders, after the view exists.
        observeTopAppBar(this, viewModel as BeginnerGuideViewModel, state as ActivityViewModel, true)
        collectEventsWhenStarted((viewModel as BeginnerGuideViewModel).uiState, this::handleEvent)
    }

    /**
     * This is never read in the shown code, so the scope lookup for BackKeyActions runs only if it
     * is accessed.
     */
    private val stateLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = FragmentProvider(this, 1))
}

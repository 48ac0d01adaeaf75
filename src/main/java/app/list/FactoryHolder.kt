/*
 * Collects many unrelated two-argument callbacks behind one Function2 whose integer kind, fixed at
 * construction, picks the branch each invoke runs. Kinds 0 to 2 are fold steps over coroutine
 * context elements, and kind 2 fills a ThreadContextState. Kinds 4 to 12 are Compose bodies that
 * only decide whether to skip their group. Kinds 13 and up build objects from a Koin scope and
 * parameter holder. Several of those factories resolve other types through the scope, such as
 * Context, TrackingService and SdkRepository, so they succeed only when the scope can supply those
 * types.
 */
package app.list

import kotlinx.coroutines.ThreadContextElement as ChildCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import app.storage.BookDatabase
import app.storage.DownloadManager
import android.app.Application
import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import com.google.firebase.analytics.FirebaseAnalytics
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import analytics.AnalyticsLogger
import app.push.PushDependencies
import app.push2.TrackingService
import app.editmode.TopAppBarState
import app.shelf.actions.BackKeyActions
import app.shelf.actions.DataMoveActions
import data.actions.ShelfDataSourceHolder
import pushsdk.SdkRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import repository.HistoryRepositoryContract
import repository.HomeRepositoryContract
import app.appbar.ComposeActivityBinding
import kotlin.coroutines.CoroutineContext.Element as NodeElement
import org.koin.core.scope.Scope as DefinitionContext
import org.koin.core.error.NoDefinitionFoundException as NoBeanDefinitionException
import org.koin.android.error.MissingAndroidContextException as MissingContextException

// One shared implementation for many two-argument callbacks, selected by kind.
@OptIn(InternalComposeApi::class)
class FactoryHolder(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        return when (this.kind) {
            // Counts the thread context elements; a count of 0 yields the element itself.
            0 -> {
                val element = o1 as NodeElement?
                var result = o
                if (element is ChildCoroutineContext<*>) {
                    // Traced: o = 3 gives 4, o = 0 gives the element itself, and any o that is not
                    // an Int, null included, counts as 1 and gives 2. An element that is not a
                    // thread context element passes o through unchanged.
                    val count = o as? Int
                    val intValue = count ?: 1
                    result = if (intValue == 0) element else intValue + 1
                }
                result
            }
            // Finds the first thread context element.
            1 -> {
                var childCoroutineContext = o as ChildCoroutineContext<*>?
                val element = o1 as NodeElement?
                if (childCoroutineContext == null) {
                    // Once o is non-null it is returned as is, so the first thread context element
                    // met during the fold wins and later ones are ignored.
                    childCoroutineContext = if (element is ChildCoroutineContext<*>) element else null
                }
                childCoroutineContext
            }
            // Updates each thread context element and records its previous state.
            2 -> {
                val states = o as ThreadContextState
                val element = o1 as NodeElement?
                if (element is ChildCoroutineContext<*>) {
                    // updateThreadContext installs the element's state for value and returns the
                    // old one. Both arrays use the slot read into index before it advances, so
                    // values[i] always holds the old state returned by contexts[i]. A state with
                    // fewer slots than thread context elements throws
                    // ArrayIndexOutOfBoundsException.
                    val updated = element.updateThreadContext(states.value)
                    val values = states.values
                    val index = states.index
                    values[index] = updated
                    val contexts = states.contexts
                    states.index = index + 1
                    contexts[index] = element
                }
                states
            }
            3 -> {
                // Returns the current contents of the AtomicReference given as o1; o must be a
                // Scope or null, otherwise the cast throws ClassCastException.
                val definitionContext = o as DefinitionContext?
                (o1 as java.util.concurrent.atomic.AtomicReference<*>).get()
            }
            4 -> {
                val hostParameters = o as Composer
                val changed = o1 as Int
                // Only the low two bits of changed matter here: 2 (binary 10) gives false, while
                // 0, 1 or 3 give true. For example, changed = 6 gives 6 and 3 = 2, so false;
                // changed = 7 gives 3, so true, with flag 1.
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = hostParameters as Composer
                // The group is skipped only when shouldExecute returns false.
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            // Kinds 5 through 12 repeat kind 4 step for step and differ only in the local's name,
            // so a change to the skip logic must be made in every branch.
            5 -> {
                val composer = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = composer as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            6 -> {
                val appFeedbackDialog = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = appFeedbackDialog as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            7 -> {
                val customerSupportSubject = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = customerSupportSubject as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            8 -> {
                val customerSupportMessage = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = customerSupportMessage as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            9 -> {
                val appFeedbackLoadingDialog = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = appFeedbackLoadingDialog as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            10 -> {
                val customerSupportProgressDialog = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = customerSupportProgressDialog as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            11 -> {
                val customerSupportDialog = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = customerSupportDialog as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            12 -> {
                val genreContainer = o as Composer
                val changed = o1 as Int
                val shouldRun = (changed and 3) != 2
                val flag = changed and 1
                val impl = genreContainer as Composer
                if (!impl.shouldExecute(shouldRun, flag)) {
                    impl.skipToGroupEnd()
                }
                Unit
            }
            // Lazily creates the shared analytics instance under a lock.
            13 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // FirebaseAnalytics keeps one shared instance per process.
                FirebaseAnalytics.getInstance(scope.get<Context>(Context::class, null, null))
            }
            14 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Needs a FirebaseAnalytics the scope can resolve, such as the one kind 13
                // returns; if none is defined, scope.get throws rather than returning null.
                AnalyticsLogger(scope.get(FirebaseAnalytics::class, null) as FirebaseAnalytics)
            }
            15 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Takes whatever DownloadManager.getInstance returns instead of constructing an
                // object; the scope is not consulted.
                DownloadManager.getInstance()
            }
            16 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Like kind 15, this defers entirely to BookDatabase.getInstance.
                BookDatabase.getInstance()
            }
            17 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Constructs a fresh TrackingService with no dependencies each time this branch
                // runs.
                TrackingService()
            }
            18 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                val context: Context
                try {
                    // Only a missing Context definition becomes MissingAndroidContextException
                    // with setup advice; a missing TrackingService on the next lookup surfaces as
                    // Koin's own exception.
                    context = scope.get(Context::class, null) as Context
                } catch (e: NoBeanDefinitionException) {
                    throw MissingContextException(
                        "Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration."
                    )
                }
                SdkRepository(context, scope.get(TrackingService::class, null) as TrackingService)
            }
            19 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                ShelfDataSourceHolder(scope.get(SdkRepository::class, null) as SdkRepository)
            }
            20 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Same construction as kind 19: both wrap the SdkRepository the scope resolves.
                ShelfDataSourceHolder(scope.get(SdkRepository::class, null) as SdkRepository)
            }
            21 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // The scope is built from a supervisor job combined with the default dispatcher.
                CoroutineScope(SupervisorJob() + Dispatchers.Default)
            }
            22 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Both ShelfDataSourceHolder arguments come from the same type lookup with no
                // qualifier, so they come from a single definition.
                PushDependencies(
                    scope.get(CoroutineScope::class, null) as CoroutineScope,
                    scope.get(ShelfDataSourceHolder::class, null) as ShelfDataSourceHolder,
                    scope.get(ShelfDataSourceHolder::class, null) as ShelfDataSourceHolder
                )
            }
            23 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Kind 27 builds the same BackKeyActions type, but from
                // BSShelfDetailConfigComposeActivity.
                BackKeyActions(scope.get(BSFragmentComposeActivity::class, null) as BSFragmentComposeActivity)
            }
            24 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // The else branch does the same, so any kind above 28 or below 0 behaves like kind
                // 24.
                ComposeActivityBinding()
            }
            25 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // The four dependencies are resolved in argument order, and the first one missing
                // stops construction with Koin's exception.
                TopAppBarStateDelegate(
                    scope.get(Application::class, null) as Application,
                    scope.get(ComposeActivityBinding::class, null) as ComposeActivityBinding,
                    scope.get(HistoryRepositoryContract::class, null) as HistoryRepositoryContract,
                    scope.get(HomeRepositoryContract::class, null) as HomeRepositoryContract
                )
            }
            // Built from the positional parameters passed in by the caller.
            26 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Argument order matters: index 0 must be the CoroutineScope and index 1 the
                // top app bar state flow, or the cast fails.
                TopAppBarState(
                    params.get<CoroutineScope>(0),
                    params.get<StateFlow<*>>(1)
                )
            }
            27 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                BackKeyActions(scope.get(BSShelfDetailConfigComposeActivity::class, null) as BSShelfDetailConfigComposeActivity)
            }
            28 -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                // Uses the same activity lookup as kind 27 but builds DataMoveActions.
                DataMoveActions(scope.get(BSShelfDetailConfigComposeActivity::class, null) as BSShelfDetailConfigComposeActivity)
            }
            else -> {
                val scope = o as Scope
                val params = o1 as ParametersHolder
                ComposeActivityBinding()
            }
        }
    }
}

/**
 * Kind 2's state, in the shape of kotlinx.coroutines' internal ThreadState (not public API): the
 * context, and one slot per thread context element for its previous value.
 */
class ThreadContextState(@JvmField val value: kotlin.coroutines.CoroutineContext, n: Int) {
    @JvmField val values = arrayOfNulls<Any?>(n)
    @JvmField val contexts = arrayOfNulls<ChildCoroutineContext<*>>(n)
    /**
     * Next free slot in both arrays. Only kind 2 advances it, after writing both arrays at the old
     * value, so after k elements slots 0 to k-1 are filled and n must be at least k.
     */
    @JvmField var index = 0
}

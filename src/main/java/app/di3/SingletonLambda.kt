/*
 * Builds objects for a Koin setup by picking one of many bodies by `$id`, so a single Function2
 * type can stand behind many definitions. Branches 0 to 24 cast p1 to a Koin scope and p2 to a
 * parameter holder. Each then resolves its constructor arguments from that scope by class, with no
 * qualifier, at the time of the call, and returns a new view model, repository, data source,
 * action or helper. Branches 25 and 26 turn a pair into an IntSize and a URL connection into its
 * header map. The last three bodies are two-argument folds over coroutine context elements.
 */
package app.di3

import repository.AccountRepositoryContract
import repository.ContentsAcquisitionContract
import domain.DownloadRepositoryContractAlt
import repository.HistoryRepositoryContract
import repository.HomeRepositoryContract
import repository.SyncRepository
import addshelf.TopAppBarViewModel
import analytics.AnalyticsLogger
import app.bookmarkshelf.BookmarkShelfViewModel
import org.koin.core.scope.Scope as ViewModelScope
import app.feature.dispatch.ActivityViewModel
import app.feature.dispatch.LoginAction
import app.feature.dispatch.LogoutAction
import app.shelf.group.BookGroupViewModel
import app.shelf.recent.RecentBookListViewModel
import app.shelf2.ShelfViewModel
import app.storage.BookDatabase
import android.app.Application
import android.content.Context
import app.appbar.ComposeActivityBinding
import downloadedbooks.DownloadedBooksViewModel
import kotlinx.coroutines.CopyableThreadContextElement as ChildCoroutineContext
import org.koin.core.Koin as KoinComponent
import org.koin.core.scope.Scope as DefinitionContext
import kotlin.coroutines.CoroutineContext as CoroutineContextBase
import kotlin.coroutines.CoroutineContext.Element as NodeElement
import org.koin.core.parameter.ParametersHolder
import viewer.LayoutAction
import viewer.ThemeAction
import shelf.detail.config.DetailConfigViewModel
import jp.telbevo.reader.data.local.AccountLocalDataSource
import jp.telbevo.reader.data.local.HistoryLocalDataSource
import jp.telbevo.reader.data.local.HomeLocalDataSource
import jp.telbevo.reader.data.local.LicenseLocalDataSource
import jp.telbevo.reader.data.local.ShelfDetailConfigLocalDataSource
import jp.telbevo.reader.data.repository.DefaultAccountRepository
import jp.telbevo.reader.data.repository.DefaultBookRepository
import jp.telbevo.reader.data.repository.DefaultContentsAcquisitionRepository
import jp.telbevo.reader.data.repository.DefaultDownloadRepository
import jp.telbevo.reader.data.repository.DefaultHistoryRepository
import jp.telbevo.reader.data.repository.DefaultHomeCustomizeRepository
import jp.telbevo.reader.data.repository.DefaultHomeRepository
import jp.telbevo.reader.data.repository.DefaultLicenseRepository
import jp.telbevo.reader.data.repository.DefaultSyncRepository
import jp.telbevo.reader.domain.usecase.GetDownloadableBooksForGroupUseCase
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.util.DeviceSizeChecker

// Shared two-argument lambda; the id selects which definition or helper body runs.
class SingletonLambda(@JvmField val `$id`: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The result depends only on `$id`, fixed at construction, and on the arguments, so one
     * instance always runs the same body. A cast that does not match throws, and so does a scope
     * lookup for a type the scope cannot resolve.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when(`$id`) {
        0 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            // The holder is never read here, but the cast still runs, so p2 must be a
            // ParametersHolder even in branches that take no parameters.
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultSyncRepository(single.get(ShelfDetailConfigLocalDataSource::class, null))
        }
        1 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            // The first two parameters are read by position: index 0 as a String and index 1 as
            // any Number truncated to Int, so parametersOf("g", 3L) gives 3. The remaining eight
            // arguments are resolved from the scope in constructor order, and the last one is the
            // Koin container itself.
            BookGroupViewModel(`$params`.get<kotlin.String>(0), `$params`.get<kotlin.Number>(1).toInt(), `$this$viewModel`.get(TopAppBarStateDelegate::class, null), `$this$viewModel`.get(AnalyticsLogger::class, null), `$this$viewModel`.get(HistoryRepositoryContract::class, null), `$this$viewModel`.get(SyncRepository::class, null), `$this$viewModel`.get(ContentsAcquisitionContract::class, null), `$this$viewModel`.get(DownloadRepositoryContractAlt::class, null), `$this$viewModel`.get(GetDownloadableBooksForGroupUseCase::class, null), `$this$viewModel`.get(KoinComponent::class, null))
        }
        2 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            DetailConfigViewModel(`$this$viewModel`.get(ComposeActivityBinding::class, null))
        }
        3 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            // Like branch 1, but with no positional parameters and without the history repository,
            // the download repository or the use case.
            DownloadedBooksViewModel(`$this$viewModel`.get(TopAppBarStateDelegate::class, null), `$this$viewModel`.get(AnalyticsLogger::class, null), `$this$viewModel`.get(SyncRepository::class, null), `$this$viewModel`.get(ContentsAcquisitionContract::class, null), `$this$viewModel`.get(KoinComponent::class, null))
        }
        4 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            RecentBookListViewModel(`$this$viewModel`.get(TopAppBarStateDelegate::class, null), `$this$viewModel`.get(SyncRepository::class, null), `$this$viewModel`.get(ContentsAcquisitionContract::class, null))
        }
        5 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            ShelfViewModel(`$this$viewModel`.get(TopAppBarStateDelegate::class, null), `$this$viewModel`.get(SyncRepository::class, null), `$this$viewModel`.get(ContentsAcquisitionContract::class, null), `$this$viewModel`.get(KoinComponent::class, null))
        }
        6 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            BookmarkShelfViewModel(`$this$viewModel`.get(ComposeActivityBinding::class, null))
        }
        7 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            // This is one of three branches that resolve Context from the scope, with 15 and 23.
            // The scope must therefore provide a Context binding.
            HistoryLocalDataSource(single.get(Context::class, null))
        }
        8 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            // The binding, delegate, history contract and container are resolved in that order.
            // The first failed lookup stops construction.
            ActivityViewModel(`$this$viewModel`.get(ComposeActivityBinding::class, null), `$this$viewModel`.get(TopAppBarStateDelegate::class, null), `$this$viewModel`.get(HistoryRepositoryContract::class, null), `$this$viewModel`.get(KoinComponent::class, null))
        }
        9 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            TopAppBarViewModel(`$this$viewModel`.get(TopAppBarStateDelegate::class, null), `$this$viewModel`.get(AnalyticsLogger::class, null), `$this$viewModel`.get(HistoryRepositoryContract::class, null), `$this$viewModel`.get(SyncRepository::class, null), `$this$viewModel`.get(ContentsAcquisitionContract::class, null), `$this$viewModel`.get(AccountRepositoryContract::class, null))
        }
        10 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            // Branches 10, 11, 13, 14, 17 and 18 resolve nothing, so they cannot fail on a scope
            // lookup. Each call still returns a fresh object.
            LoginAction()
        }
        11 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultDownloadRepository()
        }
        12 -> run {
            val `$this$viewModel`: ViewModelScope = p1 as ViewModelScope
            val `$params`: ParametersHolder = p2 as ParametersHolder
            LogoutAction(`$this$viewModel`.get(ComposeActivityBinding::class, null), `$this$viewModel`.get(KoinComponent::class, null))
        }
        13 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            ThemeAction()
        }
        14 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            LayoutAction()
        }
        15 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            AccountLocalDataSource(single.get(Context::class, null))
        }
        16 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            // Each repository branch from 16 to 22 asks the scope for one local source or
            // database. Branch 21 needs the HistoryLocalDataSource type that branch 7 constructs,
            // and branch 22 needs the AccountLocalDataSource type that branch 15 constructs.
            DefaultHomeRepository(single.get(HomeLocalDataSource::class, null))
        }
        17 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultHomeCustomizeRepository()
        }
        18 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultContentsAcquisitionRepository()
        }
        19 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultBookRepository(single.get(BookDatabase::class, null))
        }
        20 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultLicenseRepository(single.get(LicenseLocalDataSource::class, null))
        }
        21 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultHistoryRepository(single.get(HistoryLocalDataSource::class, null))
        }
        22 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DefaultAccountRepository(single.get(AccountLocalDataSource::class, null))
        }
        23 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            DeviceSizeChecker(single.get(Context::class, null))
        }
        24 -> run {
            val single: ViewModelScope = p1 as ViewModelScope
            val it: ParametersHolder = p2 as ParametersHolder
            // The delegate needs the Application, the binding and two repository contracts.
            // Branches 1, 3, 4, 5, 8 and 9 all ask the scope for this delegate type.
            TopAppBarStateDelegate(single.get(Application::class, null), single.get(ComposeActivityBinding::class, null), single.get(HistoryRepositoryContract::class, null), single.get(HomeRepositoryContract::class, null))
        }
        25 -> run {
            val `$this$factory`: DefinitionContext = p1 as DefinitionContext
            // p2 here is a plain Pair, not a parameter holder. For example, Pair(1080.9, 1920)
            // gives IntSize(1080, 1920), because toInt drops the fraction.
            val sizeValue: Pair<*, *> = p2 as Pair<*, *>
            // Both halves of the pair must be Numbers; each is reduced to an Int before the size
            // receives them, first then second.
            androidx.compose.ui.unit.IntSize((sizeValue.first as Number).toInt(), (sizeValue.second as Number).toInt())
        }
        26 -> run {
            val `$this$factory`: DefinitionContext = p1 as DefinitionContext
            // This branch takes the connection directly as p2.
            val it: java.net.URLConnection = p2 as java.net.URLConnection
            // An empty header map is reported as null, so callers see one "no headers" case. A
            // non-empty map is returned as it is.
            it.headerFields.let { if (it.isEmpty()) null else it }
        }
        // A fold step that answers whether any element seen so far is a
        // CopyableThreadContextElement. Once the accumulator is true, the is-check is skipped by
        // short-circuiting. p1 must be a Boolean, or the cast throws.
        27 -> p1 as kotlin.Boolean || p2 is ChildCoroutineContext<*>
        28 -> run {
            // The accumulator is the context built so far, and p2 is the next element to add.
            val p1: CoroutineContextBase = p1 as CoroutineContextBase
            val p2: NodeElement = p2 as NodeElement
            // Copyable elements are not added as they are. The value from copyForChild goes in
            // their place.
            if(p2 is ChildCoroutineContext<*>) {
                // plus replaces any earlier element with the same key, so the element folded in
                // last wins for its key.
                p1.plus(p2.copyForChild())
            } else {
                p1.plus(p2)
            }
        }
        else -> run {
            // Every `$id` not matched above reaches this body, including negative ids and any
            // value above 28.
            val p1: kotlin.Int = p1 as kotlin.Int
            val p2: NodeElement = p2 as NodeElement
            // The element is cast but not used, so each step only adds one. Folding from 0 over a
            // context of three elements gives 3.
            p1 + 1
        }
    }
}

/*
 * Builds objects for Koin definitions through one function class. Each FactoryLambda instance
 * holds a fixed index, and invoke maps that index to one creation method. Every creation method
 * reads its dependencies from the Koin Scope with scope.get. A few of them also take leading
 * runtime values from the ParametersHolder by position. The index is the only state, so an
 * instance can be invoked any number of times and builds a new object on each call; each needed
 * type must already be resolvable from the scope when invoke runs.
 */
package app.di3

import analytics.AnalyticsLogger
import android.content.Context
import app.keep.TopAppBarViewModel
import app.license.HomeRouterAction
import app.onboarding.PurchaseAction
import app.onboarding.OnboardingViewModel
import app.onboarding.freebookinstruction.FreeBookInstructionViewModel
import app.onboarding2.BeginnerGuideViewModel
import app.shelf.RecommendedBookListViewModel
import app.shelf.sampleshelf.SampleShelfViewModel
import app.shelfedit.ShelfEditViewModel
import app.shelfselect.DeleteAction
import app.appbar.ComposeActivityBinding
import shelf.ui.ShelfViewModel
import edithome.ui.EditHomeViewModel
import freereadhistory.FreeReadHistoryViewModel
import home.HomeViewModel
import jp.telbevo.reader.data.local.HomeLocalDataSource
import jp.telbevo.reader.data.local.LicenseLocalDataSource
import jp.telbevo.reader.data.local.ShelfDetailConfigLocalDataSource
import jp.telbevo.reader.domain.usecase.BuildAffiliatedWebViewUrlUseCase
import jp.telbevo.reader.domain.usecase.BuildWebPageAppBarUseCase
import jp.telbevo.reader.domain.usecase.GetDownloadableBooksForGroupUseCase
import jp.telbevo.reader.domain.usecase.GetHomeCustomizeUseCase
import jp.telbevo.reader.domain.usecase.UpdateHomeCustomizeUseCase
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.util.DeviceSizeChecker
import kotlinx.coroutines.CoroutineScope
import org.koin.core.Koin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import repository.AccountRepositoryContract
import repository.BookRepositoryContract
import repository.ContentsAcquisitionContract
import domain.DownloadRepositoryContractAlt
import repository.HistoryRepositoryContract
import repository.HomeCustomizeRepositoryContract
import repository.LicenseRepositoryContract
import repository.SyncRepository
import shelf.NoteAction
import shelf.submenu.ShelfSubMenuViewModel
import freereadseemore.FreeReadBookSeeMoreViewModel
import webpage.WebPageViewModel

/**
 * The index, fixed at construction, alone decides which type invoke builds, so two instances with
 * the same index build the same type.
 */
class FactoryLambda(private val index: Int) : Function2<Scope, ParametersHolder, Any> {
    /**
     * The return type is Any, so the compiler does not check that the built object matches the
     * type the caller registered; an index paired with the wrong registration yields an object of
     * another class.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Indices 0 to 28 each select one creation method; every other value, including negatives
        // and 29 or more, falls to the else branch and builds a DeleteAction.
        return when (index) {
            0 -> createEditModeDelegate(scope, params)
            1 -> createUpdateHomeCustomizeUseCase(scope, params)
            2 -> createBuildWebPageAppBarUseCase(scope, params)
            3 -> createHomeLocalDataSource(scope, params)
            4 -> createGetHomeCustomizeUseCase(scope, params)
            5 -> createGetDownloadableBooksForGroupUseCase(scope, params)
            6 -> createBuildAffiliatedWebViewUrlUseCase(scope, params)
            7 -> createHomeRouterAction(scope, params)
            8 -> createWebPageViewModel(scope, params)
            9 -> createLoginWebPageViewModel(scope, params)
            10 -> createOnboardingViewModel(scope, params)
            11 -> createBeginnerGuideViewModel(scope, params)
            12 -> createFreeBookInstructionViewModel(scope, params)
            13 -> createPurchaseAction(scope, params)
            14 -> createShelfDetailConfigLocalDataSource(scope, params)
            15 -> createHomeViewModel(scope, params)
            16 -> createSampleShelfViewModel(scope, params)
            17 -> createShelfViewModel(scope, params)
            18 -> createDefaultShelfViewModel(scope, params)
            19 -> createEditHomeViewModel(scope, params)
            20 -> createRecommendedBookViewModel(scope, params)
            21 -> createNoteAction(scope, params)
            22 -> createShelfSubMenuViewModel(scope, params)
            23 -> createFreeReadBookSeeMoreViewModel(scope, params)
            24 -> createShelfEditViewModel(scope, params)
            25 -> createLicenseLocalDataSource(scope, params)
            26 -> createUnpurchasedSequelTopAppBarViewModel(scope, params)
            27 -> createFreeReadHistoryViewModel(scope, params)
            // Index 28 is the highest explicit branch, so adding a type means adding a new index
            // here and a matching creation method.
            28 -> createTopAppBarViewModel(scope, params)
            else -> createDeleteAction(scope, params)
        }
    }

    /**
     * The delegate runs in the scope its view model hands over (parametersOf(viewModelScope)); Koin
     * resolves the registry's app-wide CoroutineScope (Dispatchers.Default) before such parameters.
     * This factory creates no scope of its own.
     */
    fun createEditModeDelegate(scope: Scope, params: ParametersHolder): EditModeDelegate {
        // A CoroutineScope passed in the parameters is used when present; only when none is passed
        // does the delegate get the CoroutineScope resolved from the Koin scope, and if neither
        // exists scope.get throws.
        return EditModeDelegate(params.getOrNull<CoroutineScope>() ?: scope.get<CoroutineScope>())
    }

    /**
     * Ignores params, like most methods here; the repository is whatever binding for
     * HomeCustomizeRepositoryContract the scope resolves, and an unregistered type makes scope.get
     * throw.
     */
    fun createUpdateHomeCustomizeUseCase(scope: Scope, params: ParametersHolder): UpdateHomeCustomizeUseCase {
        return UpdateHomeCustomizeUseCase(
            repository = scope.get<HomeCustomizeRepositoryContract>(),
        )
    }

    /**
     * Needs nothing from the scope or the parameters, and each call returns a new instance.
     */
    fun createBuildWebPageAppBarUseCase(scope: Scope, params: ParametersHolder): BuildWebPageAppBarUseCase {
        return BuildWebPageAppBarUseCase()
    }

    /**
     * Needs only the Android Context registered in the scope; the same lookup feeds the other
     * local data sources and GetHomeCustomizeUseCase.
     */
    fun createHomeLocalDataSource(scope: Scope, params: ParametersHolder): HomeLocalDataSource {
        return HomeLocalDataSource(
            context = scope.get<Context>(),
        )
    }

    /**
     * Named arguments are evaluated in the order written, so Context is resolved before the
     * repository, and a missing Context fails before the repository lookup is tried.
     */
    fun createGetHomeCustomizeUseCase(scope: Scope, params: ParametersHolder): GetHomeCustomizeUseCase {
        return GetHomeCustomizeUseCase(
            context = scope.get<Context>(),
            repository = scope.get<HomeCustomizeRepositoryContract>(),
        )
    }

    /**
     * Only the BookRepositoryContract binding is read; params are ignored.
     */
    fun createGetDownloadableBooksForGroupUseCase(scope: Scope, params: ParametersHolder): GetDownloadableBooksForGroupUseCase {
        return GetDownloadableBooksForGroupUseCase(
            bookRepository = scope.get<BookRepositoryContract>(),
        )
    }

    fun createBuildAffiliatedWebViewUrlUseCase(scope: Scope, params: ParametersHolder): BuildAffiliatedWebViewUrlUseCase {
        return BuildAffiliatedWebViewUrlUseCase()
    }

    /**
     * HomeRouterAction receives the LicenseRepositoryContract binding under the parameter name
     * repository.
     */
    fun createHomeRouterAction(scope: Scope, params: ParametersHolder): HomeRouterAction {
        return HomeRouterAction(
            repository = scope.get<LicenseRepositoryContract>(),
        )
    }

    /**
     * Index 8 builds webpage.WebPageViewModel; it resolves BuildWebPageAppBarUseCase from the
     * scope, so a binding for that use case, such as the one index 2 builds, must be reachable
     * there.
     */
    fun createWebPageViewModel(scope: Scope, params: ParametersHolder): WebPageViewModel {
        return WebPageViewModel(
            analyticsLogger = scope.get<AnalyticsLogger>(),
            buildWebPageAppBarUseCase = scope.get<BuildWebPageAppBarUseCase>(),
            syncRepository = scope.get<SyncRepository>(),
        )
    }

    /**
     * Index 9 builds the login variant, which shares only the app bar use case with the webpage
     * view model; the fully qualified name keeps it apart from the imported WebPageViewModel.
     */
    fun createLoginWebPageViewModel(scope: Scope, params: ParametersHolder): app.login.WebPageViewModel {
        return app.login.WebPageViewModel(
            buildWebPageAppBarUseCase = scope.get<BuildWebPageAppBarUseCase>(),
        )
    }

    /**
     * Depends on the use case that index 6 builds, as well as on the analytics logger.
     */
    fun createOnboardingViewModel(scope: Scope, params: ParametersHolder): OnboardingViewModel {
        return OnboardingViewModel(
            analyticsLogger = scope.get<AnalyticsLogger>(),
            buildAffiliatedWebViewUrlUseCase = scope.get<BuildAffiliatedWebViewUrlUseCase>(),
        )
    }

    /**
     * Several view models here take the scope's TopAppBarStateDelegate; whether they share one
     * instance depends on how that type is registered, not on this class.
     */
    fun createBeginnerGuideViewModel(scope: Scope, params: ParametersHolder): BeginnerGuideViewModel {
        return BeginnerGuideViewModel(
            appBarDelegate = scope.get<TopAppBarStateDelegate>(),
        )
    }

    fun createFreeBookInstructionViewModel(scope: Scope, params: ParametersHolder): FreeBookInstructionViewModel {
        return FreeBookInstructionViewModel(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
        )
    }

    fun createPurchaseAction(scope: Scope, params: ParametersHolder): PurchaseAction {
        return PurchaseAction(
            analyticsLogger = scope.get<AnalyticsLogger>(),
        )
    }

    fun createShelfDetailConfigLocalDataSource(scope: Scope, params: ParametersHolder): ShelfDetailConfigLocalDataSource {
        return ShelfDetailConfigLocalDataSource(
            context = scope.get<Context>(),
        )
    }

    /**
     * HomeViewModel receives no Koin reference, unlike the shelf view models below, so all of its
     * dependencies come through these six constructor arguments.
     */
    fun createHomeViewModel(scope: Scope, params: ParametersHolder): HomeViewModel {
        return HomeViewModel(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
            analyticsLogger = scope.get<AnalyticsLogger>(),
            historyRepository = scope.get<HistoryRepositoryContract>(),
            syncRepository = scope.get<SyncRepository>(),
            contentsAcquisitionRepository = scope.get<ContentsAcquisitionContract>(),
            accountRepository = scope.get<AccountRepositoryContract>(),
        )
    }

    /**
     * Passing the Koin instance itself lets the view model resolve further objects after
     * construction, beyond the seven typed dependencies listed here.
     */
    fun createSampleShelfViewModel(scope: Scope, params: ParametersHolder): SampleShelfViewModel {
        return SampleShelfViewModel(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
            deviceSizeChecker = scope.get<DeviceSizeChecker>(),
            analyticsLogger = scope.get<AnalyticsLogger>(),
            historyRepository = scope.get<HistoryRepositoryContract>(),
            syncRepository = scope.get<SyncRepository>(),
            contentsAcquisitionRepository = scope.get<ContentsAcquisitionContract>(),
            accountRepository = scope.get<AccountRepositoryContract>(),
            koin = scope.get<Koin>(),
        )
    }

    /**
     * Runtime parameters are read by position. The first must be the Int shelfId and
     * the second the String shelfName. Passing them in another order, or leaving one out, fails when
     * the view model is created.
     */
    fun createShelfViewModel(scope: Scope, params: ParametersHolder): ShelfViewModel {
        // Both parameters are read before any scope lookup, because arguments are evaluated in
        // written order; a bad parameter therefore fails before any repository is resolved.
        return ShelfViewModel(
            shelfId = params.component1<Int>(),
            shelfName = params.component2<String>(),
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
            deviceSizeChecker = scope.get<DeviceSizeChecker>(),
            analyticsLogger = scope.get<AnalyticsLogger>(),
            historyRepository = scope.get<HistoryRepositoryContract>(),
            syncRepository = scope.get<SyncRepository>(),
            contentsAcquisitionRepository = scope.get<ContentsAcquisitionContract>(),
            accountRepository = scope.get<AccountRepositoryContract>(),
            koin = scope.get<Koin>(),
        )
    }

    /**
     * Index 18 builds bookshelf.ShelfViewModel with the same scope dependencies as index 17 but
     * with no shelf id or name, so params are ignored.
     */
    fun createDefaultShelfViewModel(scope: Scope, params: ParametersHolder): bookshelf.ShelfViewModel {
        return bookshelf.ShelfViewModel(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
            deviceSizeChecker = scope.get<DeviceSizeChecker>(),
            analyticsLogger = scope.get<AnalyticsLogger>(),
            historyRepository = scope.get<HistoryRepositoryContract>(),
            syncRepository = scope.get<SyncRepository>(),
            contentsAcquisitionRepository = scope.get<ContentsAcquisitionContract>(),
            accountRepository = scope.get<AccountRepositoryContract>(),
            koin = scope.get<Koin>(),
        )
    }

    /**
     * Declared internal, so callers outside the module reach it only through invoke with index 19;
     * the ComposeActivityBinding from the scope fills topAppBarStateHolder.
     */
    internal fun createEditHomeViewModel(scope: Scope, params: ParametersHolder): EditHomeViewModel {
        return EditHomeViewModel(
            topAppBarStateHolder = scope.get<ComposeActivityBinding>(),
        )
    }

    /**
     * Like the edit-home and shelf-edit view models, this takes ComposeActivityBinding rather than
     * TopAppBarStateDelegate.
     */
    fun createRecommendedBookViewModel(scope: Scope, params: ParametersHolder): RecommendedBookListViewModel {
        return RecommendedBookListViewModel(
            topAppBarStateHolder = scope.get<ComposeActivityBinding>(),
        )
    }

    /**
     * titleId and title are both Strings read by position. Swapping them at the call
     * site still compiles and runs, but each field gets the other's value.
     */
    fun createNoteAction(scope: Scope, params: ParametersHolder): NoteAction {
        return NoteAction(
            titleId = params.component1<String>(),
            title = params.component2<String>(),
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
            historyRepository = scope.get<HistoryRepositoryContract>(),
            syncRepository = scope.get<SyncRepository>(),
            contentsAcquisitionRepository = scope.get<ContentsAcquisitionContract>(),
            accountRepository = scope.get<AccountRepositoryContract>(),
        )
    }

    fun createShelfSubMenuViewModel(scope: Scope, params: ParametersHolder): ShelfSubMenuViewModel {
        return ShelfSubMenuViewModel(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
        )
    }

    /**
     * This expects at least one parameter, an Int in first position, used as the screen type. Any further parameters are not read.
     */
    fun createFreeReadBookSeeMoreViewModel(scope: Scope, params: ParametersHolder): FreeReadBookSeeMoreViewModel {
        return FreeReadBookSeeMoreViewModel(
            screenType = params.component1<Int>(),
            topAppBarDelegate = scope.get<TopAppBarStateDelegate>(),
        )
    }

    fun createShelfEditViewModel(scope: Scope, params: ParametersHolder): ShelfEditViewModel {
        return ShelfEditViewModel(
            topAppBarStateHolder = scope.get<ComposeActivityBinding>(),
        )
    }

    /**
     * Has the same single Context dependency as the home and shelf-detail local data sources, and
     * each call makes a new instance.
     */
    fun createLicenseLocalDataSource(scope: Scope, params: ParametersHolder): LicenseLocalDataSource {
        return LicenseLocalDataSource(
            context = scope.get<Context>(),
        )
    }

    /**
     * Index 26 builds unpurchasedsequel.TopAppBarViewModel, which is a different class from the
     * imported app.keep TopAppBarViewModel that index 28 builds; the two are not interchangeable.
     */
    fun createUnpurchasedSequelTopAppBarViewModel(scope: Scope, params: ParametersHolder): unpurchasedsequel.TopAppBarViewModel {
        return unpurchasedsequel.TopAppBarViewModel(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
        )
    }

    /**
     * Gets the Koin instance, as the shelf view models do, but no history or account repository.
     */
    fun createFreeReadHistoryViewModel(scope: Scope, params: ParametersHolder): FreeReadHistoryViewModel {
        return FreeReadHistoryViewModel(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
            syncRepository = scope.get<SyncRepository>(),
            contentsAcquisitionRepository = scope.get<ContentsAcquisitionContract>(),
            koin = scope.get<Koin>(),
        )
    }

    fun createTopAppBarViewModel(scope: Scope, params: ParametersHolder): TopAppBarViewModel {
        return TopAppBarViewModel(
            topAppBarDelegate = scope.get<TopAppBarStateDelegate>(),
            historyRepository = scope.get<HistoryRepositoryContract>(),
            syncRepository = scope.get<SyncRepository>(),
            contentsAcquisitionRepository = scope.get<ContentsAcquisitionContract>(),
        )
    }

    /**
     * Built for any index the branches above do not match. Its named arguments receive
     * SyncRepository as repository, ContentsAcquisitionContract as accountRepository and
     * DownloadRepositoryContractAlt as coreViewer, so the constructor's parameter types must
     * accept those bindings.
     */
    fun createDeleteAction(scope: Scope, params: ParametersHolder): DeleteAction {
        return DeleteAction(
            topAppBarStateDelegate = scope.get<TopAppBarStateDelegate>(),
            repository = scope.get<SyncRepository>(),
            accountRepository = scope.get<ContentsAcquisitionContract>(),
            coreViewer = scope.get<DownloadRepositoryContractAlt>(),
        )
    }
}

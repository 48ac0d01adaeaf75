/*
 * Routes every call through one (Any?) -> Any? function whose behaviour is fixed at construction
 * by a case number, so a single class serves many unrelated callbacks: Compose semantics and
 * animation setup, pointer and text-link handling, DataStore corruption recovery, a
 * scroll-into-view policy and a view-tag lookup. Cases 4, 23 and 24 fill a Koin module passed in
 * as input. They wrap each class in a singleton, factory or scoped instance holder and index it
 * under its own type, and for some they also write extra index keys for interface types. The two
 * BringIntoViewSpec fields are built with each instance and are read only by case 0. Each case
 * casts its input to the type it expects, so a caller must pair the case number with a matching
 * argument.
 */
package app.closure

import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.feature.dispatch.ActivityViewModel
import activity.AppModuleFactory
import app.feature.dispatch.LogoutAction
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import app.onboarding2.BeginnerGuideViewModel
import org.koin.dsl.binds
import app.shelf.group.BookGroupViewModel
import app.bookmarkshelf.BookmarkShelfViewModel
import org.koin.ext.getFullName
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.KoinDefinition as DefinitionBinding
import org.koin.core.definition.BeanDefinition as DefinitionEntry
import org.koin.core.definition.Kind as DefinitionKind
import app.analytics.AnalyticsAction as ActivityEventOwner
import binding.ViewModelBinding as EditModeOwner
import app.topbar.TopAppBarController as TopAppBarOwner
import org.koin.core.Koin as AppDependencies
import shelf.detail.config.DetailConfigViewModel
import downloadedbooks.DownloadedBooksViewModel
import app.di3.FactoryLambda as PrimaryDefinitionFactory
import app.di3.SingletonLambda as SecondaryDefinitionFactory
import app.onboarding.freebookinstruction.FreeBookInstructionViewModel
import freereadhistory.FreeReadHistoryViewModel
import home.HomeViewModel
import org.koin.core.instance.FactoryInstanceFactory as FactoryHolder
import org.koin.core.instance.InstanceFactory as InstanceHolder
import org.koin.core.instance.ScopedInstanceFactory as ScopedHolder
import org.koin.core.instance.SingleInstanceFactory as SingletonHolder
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
import jp.telbevo.reader.di.AppModule
import jp.telbevo.reader.domain.usecase.BuildAffiliatedWebViewUrlUseCase
import jp.telbevo.reader.domain.usecase.BuildWebPageAppBarUseCase
import jp.telbevo.reader.domain.usecase.GetDownloadableBooksForGroupUseCase
import jp.telbevo.reader.domain.usecase.GetHomeCustomizeUseCase
import jp.telbevo.reader.domain.usecase.UpdateHomeCustomizeUseCase
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.util.DeviceSizeChecker
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.popup
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.emptyPreferences
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.reflect.KClass
import org.koin.core.module.Module as ModuleBuilder
import app.onboarding.OnboardingViewModel
import app.onboarding.PurchaseAction
import app.shelf.recent.RecentBookListViewModel
import app.push.PushDependencies
import app.editmode.TopAppBarState
import app.feature.dispatch.LoginAction
import app.shelfselect.DeleteAction
import data.actions.ShelfDataSourceHolder
import freereadseemore.FreeReadBookSeeMoreViewModel
import edithome.ui.EditHomeViewModel
import kotlinx.coroutines.CoroutineScope
import shelf.NoteAction
import org.koin.core.qualifier.TypeQualifier as TypeScopeQualifier
import app.shelf.RecommendedBookListViewModel as RecommendedBookViewModel
import org.koin.core.qualifier._q
import repository.AccountRepositoryContract as AccountRepository
import repository.BookRepositoryContract as BookRepository
import repository.ContentsAcquisitionContract as ContentsAcquisitionRepository
import domain.DownloadRepositoryContractAlt as DownloadRepository
import repository.HistoryRepositoryContract as HistoryRepository
import repository.HomeCustomizeRepositoryContract as HomeCustomizeRepository
import repository.HomeRepositoryContract as HomeRepository
import repository.LicenseRepositoryContract as LicenseRepository
import repository.SyncRepository
import app.license.HomeRouterAction
import app.shelf.sampleshelf.SampleShelfViewModel
import app.appbar.ComposeActivityBinding
import pushsdk.SdkRepository
import viewer.LayoutAction
import viewer.ThemeAction
import shelf.ui.ShelfViewModel
import app.di.ComposeSaverFactory as ShelfScopeFactory
import app.shelfedit.ShelfEditViewModel
import shelf.submenu.ShelfSubMenuViewModel
import app.list.FactoryHolder as ComponentDefinitionFactory
import app.keep.TopAppBarViewModel
import app.push2.TrackingEvent
import tracking.TrackingLogger
import app.push2.TrackingService
import webpage.WebPageViewModel

/**
 * Single function object whose behaviour is chosen by [caseIndex]; it backs several UI callbacks
 * and the dependency module declarations of the app.
 */
@OptIn(KoinInternalApi::class, InternalComposeApi::class, androidx.compose.foundation.ExperimentalFoundationApi::class)
class ReaderModuleConfig(val caseIndex: Int) : (Any?) -> Any? {

    /**
     * Always builds a case-6 instance and does not store the LazyLayoutItemProvider, so the
     * caseIndex passed to this constructor is replaced by 6.
     */
    constructor(caseIndex: Int, host: LazyLayoutItemProvider) : this(6)

    /**
     * Dispatches on the caseIndex fixed at construction. Each branch casts input to its expected
     * type before doing any work, so a mismatched argument fails with ClassCastException, or with
     * NullPointerException when null is cast to a non-null type. Case numbers outside 0..28 fall
     * through to the view-tag lookup at the end.
     */
    override fun invoke(input: Any?): Any? {
        // Qualifier of Koin's root scope, created on every call for every case. Every definition
        // in cases 4 and 23, and the TopAppBarState factory in case 24, is tied to it, and its
        // string form becomes the last segment of the hand-built index keys.
        val rootQualifier = _q("_root_")
        when (caseIndex) {
            0 -> {
                // Case 0 picks the bring-into-view behaviour from the device type. The input must
                // be the Composer of the running composition, because the Context is read from
                // LocalContext through it.
                val composer = input as Composer
                val context = composer.consume(LocalContext)
                // The leanback feature marks TV-style devices. Without it, the plain default spec
                // is returned; with it, the pivot spec is returned.
                return if (!context.packageManager.hasSystemFeature("android.software.leanback")) {
                    defaultBringIntoViewSpec
                } else {
                    pivotBringIntoViewSpec
                }
            }
            1 -> {
                // Case 1 returns false only for a non-null event of type Release. A null input and
                // every other event type, such as Press, Move or Scroll, give true.
                val s = input as PointerEvent?
                return !(s != null && s.type == PointerEventType.Release)
            }
            // Case 2 unwraps a Compose State. Reading value records the read with the current
            // snapshot observer, if there is one, so a caller in composition or in a derived state
            // is invalidated when the value changes.
            2 -> return (input as State<*>).value
            3 -> {
                // Case 3 turns a DataStore CorruptionException into an empty Preferences value,
                // whatever the exception holds, so a corrupted preferences file reads back as if
                // no key had ever been written.
                val ex = input as CorruptionException
                return emptyPreferences()
            }
            4 -> {
                // Case 4 fills the app's main Koin module in place. Each registration wraps a
                // BeanDefinition (scope qualifier, primary class, no named qualifier, creation
                // lambda, kind) in an instance holder and hands it to indexPrimaryType, which
                // files it under the class's own key. The index is a map, so a later write under
                // an existing key replaces the earlier one.
                val module = input as ModuleBuilder
                // One AppModule instance is passed to both AppModuleFactory lambdas in this case,
                // so the Koin singleton and the ComposeActivityBinding singleton are both given
                // the same object.
                val appModule = AppModule()
                val appModuleFactory = AppModuleFactory(appModule, 4)
                val singletonKind = DefinitionKind.Singleton
                // The Koin container itself is registered as a root singleton, so classes can
                // request it like any other dependency. SingleInstanceFactory creates the instance
                // on the first request and returns that same instance afterwards.
                val appDependenciesHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, AppDependencies::class, null, appModuleFactory, singletonKind))
                module.indexPrimaryType(appDependenciesHolder)
                val appDependenciesType = AppDependencies::class
                val appDependenciesEntry = appDependenciesHolder.beanDefinition
                // AppDependencies is listed again here as a secondary type. The key written below
                // is therefore equal to the primary key that indexPrimaryType has just written, so
                // the same holder is stored twice under one entry.
                appDependenciesEntry.secondaryTypes = appDependenciesEntry.secondaryTypes + appDependenciesType
                val appDependenciesKey = StringBuilder()
                // Keys are built as the full class name, a colon, the named-qualifier slot (empty
                // here because no qualifier is given), a colon, and then the scope qualifier's
                // string form. For example, a class a.B in the root scope gives a.B::_root_.
                appDependenciesKey.append(appDependenciesType.getFullName()).append(':').append("").append(':')
                val mappings = module.mappings
                // The holder is written straight into mappings rather than through Koin's binds
                // helper. A lookup of this type with no qualifier in the root scope then finds
                // this holder.
                mappings[appDependenciesKey.append(appDependenciesEntry.scopeQualifier).toString()] = appDependenciesHolder
                // The root-scope top app bar state holder: root definitions are built in the root
                // scope, so the root TopAppBarStateDelegate and the view models need it there.
                module.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, ComposeActivityBinding::class, null, AppModuleFactory(appModule, 5), singletonKind)))

                // Local data sources are root singletons indexed only under their concrete class,
                // so anything that depends on them must ask for that class. Each one is built
                // once, on the first request, and then shared.
                module.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, HomeLocalDataSource::class, null, PrimaryDefinitionFactory(3), singletonKind)))
                module.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, ShelfDetailConfigLocalDataSource::class, null, PrimaryDefinitionFactory(14), singletonKind)))
                module.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, LicenseLocalDataSource::class, null, PrimaryDefinitionFactory(25), singletonKind)))
                module.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, HistoryLocalDataSource::class, null, SecondaryDefinitionFactory(7), singletonKind)))
                module.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, AccountLocalDataSource::class, null, SecondaryDefinitionFactory(15), singletonKind)))

                // Each repository implementation is also reachable through its interface type.
                val homeRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultHomeRepository::class, null, SecondaryDefinitionFactory(16), singletonKind))
                // One SingleInstanceFactory backs both the implementation key written here and the
                // interface key written below. Resolving DefaultHomeRepository or HomeRepository
                // therefore yields the very same instance.
                module.indexPrimaryType(homeRepositoryHolder)
                val homeRepositoryType = HomeRepository::class
                val homeRepositoryEntry = homeRepositoryHolder.beanDefinition
                homeRepositoryEntry.secondaryTypes = homeRepositoryEntry.secondaryTypes + homeRepositoryType
                val homeRepositoryKey = StringBuilder()
                homeRepositoryKey.append(homeRepositoryType.getFullName()).append(':').append("").append(':')
                // This key differs from the implementation's key only in the class name, so both
                // entries coexist. Both end in ::_root_ because the definition's scope is the root
                // qualifier.
                mappings[homeRepositoryKey.append(homeRepositoryEntry.scopeQualifier).toString()] = homeRepositoryHolder

                val homeCustomizeRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultHomeCustomizeRepository::class, null, SecondaryDefinitionFactory(17), singletonKind))
                module.indexPrimaryType(homeCustomizeRepositoryHolder)
                val homeCustomizeRepositoryType = HomeCustomizeRepository::class
                val homeCustomizeRepositoryEntry = homeCustomizeRepositoryHolder.beanDefinition
                homeCustomizeRepositoryEntry.secondaryTypes = homeCustomizeRepositoryEntry.secondaryTypes + homeCustomizeRepositoryType
                val homeCustomizeRepositoryKey = StringBuilder()
                homeCustomizeRepositoryKey.append(homeCustomizeRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[homeCustomizeRepositoryKey.append(homeCustomizeRepositoryEntry.scopeQualifier).toString()] = homeCustomizeRepositoryHolder

                val contentsAcquisitionRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultContentsAcquisitionRepository::class, null, SecondaryDefinitionFactory(18), singletonKind))
                module.indexPrimaryType(contentsAcquisitionRepositoryHolder)
                val contentsAcquisitionRepositoryType = ContentsAcquisitionRepository::class
                val contentsAcquisitionRepositoryEntry = contentsAcquisitionRepositoryHolder.beanDefinition
                contentsAcquisitionRepositoryEntry.secondaryTypes = contentsAcquisitionRepositoryEntry.secondaryTypes + contentsAcquisitionRepositoryType
                val contentsAcquisitionRepositoryKey = StringBuilder()
                contentsAcquisitionRepositoryKey.append(contentsAcquisitionRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[contentsAcquisitionRepositoryKey.append(contentsAcquisitionRepositoryEntry.scopeQualifier).toString()] = contentsAcquisitionRepositoryHolder

                val bookRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultBookRepository::class, null, SecondaryDefinitionFactory(19), singletonKind))
                module.indexPrimaryType(bookRepositoryHolder)
                val bookRepositoryType = BookRepository::class
                val bookRepositoryEntry = bookRepositoryHolder.beanDefinition
                bookRepositoryEntry.secondaryTypes = bookRepositoryEntry.secondaryTypes + bookRepositoryType
                val bookRepositoryKey = StringBuilder()
                bookRepositoryKey.append(bookRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[bookRepositoryKey.append(bookRepositoryEntry.scopeQualifier).toString()] = bookRepositoryHolder

                val syncRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultSyncRepository::class, null, SecondaryDefinitionFactory(0), singletonKind))
                module.indexPrimaryType(syncRepositoryHolder)
                val syncRepositoryType = SyncRepository::class
                val syncRepositoryEntry = syncRepositoryHolder.beanDefinition
                syncRepositoryEntry.secondaryTypes = syncRepositoryEntry.secondaryTypes + syncRepositoryType
                val syncRepositoryKey = StringBuilder()
                syncRepositoryKey.append(syncRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[syncRepositoryKey.append(syncRepositoryEntry.scopeQualifier).toString()] = syncRepositoryHolder

                // DownloadRepository is the aliased contract type from the domain package, so this
                // interface key carries that package's full name.
                val downloadRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultDownloadRepository::class, null, SecondaryDefinitionFactory(11), singletonKind))
                module.indexPrimaryType(downloadRepositoryHolder)
                val downloadRepositoryType = DownloadRepository::class
                val downloadRepositoryEntry = downloadRepositoryHolder.beanDefinition
                downloadRepositoryEntry.secondaryTypes = downloadRepositoryEntry.secondaryTypes + downloadRepositoryType
                val downloadRepositoryKey = StringBuilder()
                downloadRepositoryKey.append(downloadRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[downloadRepositoryKey.append(downloadRepositoryEntry.scopeQualifier).toString()] = downloadRepositoryHolder

                val licenseRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultLicenseRepository::class, null, SecondaryDefinitionFactory(20), singletonKind))
                module.indexPrimaryType(licenseRepositoryHolder)
                val licenseRepositoryType = LicenseRepository::class
                val licenseRepositoryEntry = licenseRepositoryHolder.beanDefinition
                licenseRepositoryEntry.secondaryTypes = licenseRepositoryEntry.secondaryTypes + licenseRepositoryType
                val licenseRepositoryKey = StringBuilder()
                licenseRepositoryKey.append(licenseRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[licenseRepositoryKey.append(licenseRepositoryEntry.scopeQualifier).toString()] = licenseRepositoryHolder

                val historyRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultHistoryRepository::class, null, SecondaryDefinitionFactory(21), singletonKind))
                module.indexPrimaryType(historyRepositoryHolder)
                val historyRepositoryType = HistoryRepository::class
                val historyRepositoryEntry = historyRepositoryHolder.beanDefinition
                historyRepositoryEntry.secondaryTypes = historyRepositoryEntry.secondaryTypes + historyRepositoryType
                val historyRepositoryKey = StringBuilder()
                historyRepositoryKey.append(historyRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[historyRepositoryKey.append(historyRepositoryEntry.scopeQualifier).toString()] = historyRepositoryHolder

                val accountRepositoryHolder: InstanceHolder<*> = SingletonHolder(DefinitionEntry(rootQualifier, DefaultAccountRepository::class, null, SecondaryDefinitionFactory(22), singletonKind))
                module.indexPrimaryType(accountRepositoryHolder)
                val accountRepositoryType = AccountRepository::class
                val accountRepositoryEntry = accountRepositoryHolder.beanDefinition
                accountRepositoryEntry.secondaryTypes = accountRepositoryEntry.secondaryTypes + accountRepositoryType
                val accountRepositoryKey = StringBuilder()
                accountRepositoryKey.append(accountRepositoryType.getFullName()).append(':').append("").append(':')
                mappings[accountRepositoryKey.append(accountRepositoryEntry.scopeQualifier).toString()] = accountRepositoryHolder

                // DeviceSizeChecker is the last root singleton in this case. Every definition
                // after it in this case is a factory, so each request builds a new instance.
                module.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, DeviceSizeChecker::class, null, SecondaryDefinitionFactory(23), singletonKind)))
                val factoryKind = DefinitionKind.Factory
                // This root TopAppBarStateDelegate coexists with the two scoped ones registered in
                // case 24, because their keys end in the activity scope qualifiers instead of
                // _root_. Which one a caller gets depends on the scope it resolves from.
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, TopAppBarStateDelegate::class, null, SecondaryDefinitionFactory(24), factoryKind)))

                // EditModeDelegate is a factory that is also filed by hand under EditModeOwner.
                // Several view models below add themselves to the same interface through binds.
                val editModeHolder = FactoryHolder(DefinitionEntry(rootQualifier, EditModeDelegate::class, null, PrimaryDefinitionFactory(0), factoryKind)).also { module.indexPrimaryType(it) }
                val editModeType = EditModeOwner::class
                val editModeEntry = editModeHolder.beanDefinition
                editModeEntry.secondaryTypes = editModeEntry.secondaryTypes + editModeType
                val editModeKey = StringBuilder()
                editModeKey.append(editModeType.getFullName()).append(':').append("").append(':')
                mappings[editModeKey.append(editModeEntry.scopeQualifier).toString()] = editModeHolder

                // Use cases are factories with no secondary types. Each injection gets a fresh
                // object, and they can be requested only by their concrete class.
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, UpdateHomeCustomizeUseCase::class, null, PrimaryDefinitionFactory(1), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, BuildWebPageAppBarUseCase::class, null, PrimaryDefinitionFactory(2), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, GetHomeCustomizeUseCase::class, null, PrimaryDefinitionFactory(4), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, GetDownloadableBooksForGroupUseCase::class, null, PrimaryDefinitionFactory(5), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, BuildAffiliatedWebViewUrlUseCase::class, null, PrimaryDefinitionFactory(6), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, HomeRouterAction::class, null, PrimaryDefinitionFactory(7), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, WebPageViewModel::class, null, PrimaryDefinitionFactory(8), factoryKind)))
                // Two classes with the simple name WebPageViewModel are registered. The keys use
                // fully qualified class names, so the package prefix keeps them apart.
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, app.login.WebPageViewModel::class, null, PrimaryDefinitionFactory(9), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, OnboardingViewModel::class, null, PrimaryDefinitionFactory(10), factoryKind)))

                val beginnerGuideHolder = FactoryHolder(DefinitionEntry(rootQualifier, BeginnerGuideViewModel::class, null, PrimaryDefinitionFactory(11), factoryKind)).also { module.indexPrimaryType(it) }
                // Many factory entries below write a mapping under the same TopAppBarOwner key
                // with the root qualifier. Each write replaces the previous one, so among these
                // direct writes the last one, LoginAction, is what that key holds after
                // this case finishes.
                val beginnerGuideType = TopAppBarOwner::class
                val beginnerGuideEntry = beginnerGuideHolder.beanDefinition
                beginnerGuideEntry.secondaryTypes = beginnerGuideEntry.secondaryTypes + beginnerGuideType
                val beginnerGuideKey = StringBuilder()
                beginnerGuideKey.append(beginnerGuideType.getFullName()).append(':').append("").append(':')
                mappings[beginnerGuideKey.append(beginnerGuideEntry.scopeQualifier).toString()] = beginnerGuideHolder

                val freeBookInstructionHolder = FactoryHolder(DefinitionEntry(rootQualifier, FreeBookInstructionViewModel::class, null, PrimaryDefinitionFactory(12), factoryKind)).also { module.indexPrimaryType(it) }
                val freeBookInstructionType = TopAppBarOwner::class
                val freeBookInstructionEntry = freeBookInstructionHolder.beanDefinition
                freeBookInstructionEntry.secondaryTypes = freeBookInstructionEntry.secondaryTypes + freeBookInstructionType
                val freeBookInstructionKey = StringBuilder()
                freeBookInstructionKey.append(freeBookInstructionType.getFullName()).append(':').append("").append(':')
                mappings[freeBookInstructionKey.append(freeBookInstructionEntry.scopeQualifier).toString()] = freeBookInstructionHolder

                // PurchaseAction is indexed only under its own class, unlike the view models
                // around it that are also filed under TopAppBarOwner.
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, PurchaseAction::class, null, PrimaryDefinitionFactory(13), factoryKind)))

                val homeHolder = FactoryHolder(DefinitionEntry(rootQualifier, HomeViewModel::class, null, PrimaryDefinitionFactory(15), factoryKind)).also { module.indexPrimaryType(it) }
                val homeType = TopAppBarOwner::class
                val homeEntry = homeHolder.beanDefinition
                homeEntry.secondaryTypes = homeEntry.secondaryTypes + homeType
                val homeKey = StringBuilder()
                homeKey.append(homeType.getFullName()).append(':').append("").append(':')
                mappings[homeKey.append(homeEntry.scopeQualifier).toString()] = homeHolder

                val sampleShelfHolder = FactoryHolder(DefinitionEntry(rootQualifier, SampleShelfViewModel::class, null, PrimaryDefinitionFactory(16), factoryKind)).also { module.indexPrimaryType(it) }
                // binds appends both TopAppBarOwner and EditModeOwner to the definition's
                // secondary types and indexes them through Koin. It is the helper form of the
                // hand-written steps used elsewhere in this case.
                DefinitionBinding(module, sampleShelfHolder) binds arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class)

                val shelfHolder = FactoryHolder(DefinitionEntry(rootQualifier, ShelfViewModel::class, null, PrimaryDefinitionFactory(17), factoryKind)).also { module.indexPrimaryType(it) }
                DefinitionBinding(module, shelfHolder) binds arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class)

                // bookshelf.ShelfViewModel is a separate class from the imported
                // shelf.ui.ShelfViewModel above and from app.shelf2.ShelfViewModel further down.
                // Each of the three gets its own primary key.
                val shelfListHolder = FactoryHolder(DefinitionEntry(rootQualifier, bookshelf.ShelfViewModel::class, null, PrimaryDefinitionFactory(18), factoryKind)).also { module.indexPrimaryType(it) }
                DefinitionBinding(module, shelfListHolder) binds arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class)

                val shelfTopHolder = FactoryHolder(DefinitionEntry(rootQualifier, EditHomeViewModel::class, null, PrimaryDefinitionFactory(19), factoryKind)).also { module.indexPrimaryType(it) }
                val shelfTopType = TopAppBarOwner::class
                val shelfTopEntry = shelfTopHolder.beanDefinition
                shelfTopEntry.secondaryTypes = shelfTopEntry.secondaryTypes + shelfTopType
                val shelfTopKey = StringBuilder()
                shelfTopKey.append(shelfTopType.getFullName()).append(':').append("").append(':')
                mappings[shelfTopKey.append(shelfTopEntry.scopeQualifier).toString()] = shelfTopHolder

                val recommendedBookHolder = FactoryHolder(DefinitionEntry(rootQualifier, RecommendedBookViewModel::class, null, PrimaryDefinitionFactory(20), factoryKind)).also { module.indexPrimaryType(it) }
                val recommendedBookType = TopAppBarOwner::class
                val recommendedBookEntry = recommendedBookHolder.beanDefinition
                recommendedBookEntry.secondaryTypes = recommendedBookEntry.secondaryTypes + recommendedBookType
                val recommendedBookKey = StringBuilder()
                recommendedBookKey.append(recommendedBookType.getFullName()).append(':').append("").append(':')
                mappings[recommendedBookKey.append(recommendedBookEntry.scopeQualifier).toString()] = recommendedBookHolder

                val composeScreenHolder = FactoryHolder(DefinitionEntry(rootQualifier, NoteAction::class, null, PrimaryDefinitionFactory(21), factoryKind)).also { module.indexPrimaryType(it) }
                val composeScreenType = TopAppBarOwner::class
                val composeScreenEntry = composeScreenHolder.beanDefinition
                composeScreenEntry.secondaryTypes = composeScreenEntry.secondaryTypes + composeScreenType
                val composeScreenKey = StringBuilder()
                composeScreenKey.append(composeScreenType.getFullName()).append(':').append("").append(':')
                mappings[composeScreenKey.append(composeScreenEntry.scopeQualifier).toString()] = composeScreenHolder

                val shelfSubMenuHolder = FactoryHolder(DefinitionEntry(rootQualifier, ShelfSubMenuViewModel::class, null, PrimaryDefinitionFactory(22), factoryKind)).also { module.indexPrimaryType(it) }
                val shelfSubMenuType = TopAppBarOwner::class
                val shelfSubMenuEntry = shelfSubMenuHolder.beanDefinition
                shelfSubMenuEntry.secondaryTypes = shelfSubMenuEntry.secondaryTypes + shelfSubMenuType
                val shelfSubMenuKey = StringBuilder()
                shelfSubMenuKey.append(shelfSubMenuType.getFullName()).append(':').append("").append(':')
                mappings[shelfSubMenuKey.append(shelfSubMenuEntry.scopeQualifier).toString()] = shelfSubMenuHolder

                val detailConfigHolder = FactoryHolder(DefinitionEntry(rootQualifier, FreeReadBookSeeMoreViewModel::class, null, PrimaryDefinitionFactory(23), factoryKind)).also { module.indexPrimaryType(it) }
                val detailConfigType = TopAppBarOwner::class
                val detailConfigEntry = detailConfigHolder.beanDefinition
                detailConfigEntry.secondaryTypes = detailConfigEntry.secondaryTypes + detailConfigType
                val detailConfigKey = StringBuilder()
                detailConfigKey.append(detailConfigType.getFullName()).append(':').append("").append(':')
                mappings[detailConfigKey.append(detailConfigEntry.scopeQualifier).toString()] = detailConfigHolder

                val shelfEditHolder = FactoryHolder(DefinitionEntry(rootQualifier, ShelfEditViewModel::class, null, PrimaryDefinitionFactory(24), factoryKind)).also { module.indexPrimaryType(it) }
                val shelfEditType = TopAppBarOwner::class
                val shelfEditEntry = shelfEditHolder.beanDefinition
                shelfEditEntry.secondaryTypes = shelfEditEntry.secondaryTypes + shelfEditType
                val shelfEditKey = StringBuilder()
                shelfEditKey.append(shelfEditType.getFullName()).append(':').append("").append(':')
                mappings[shelfEditKey.append(shelfEditEntry.scopeQualifier).toString()] = shelfEditHolder

                val groupEditHolder = FactoryHolder(DefinitionEntry(rootQualifier, unpurchasedsequel.TopAppBarViewModel::class, null, PrimaryDefinitionFactory(26), factoryKind)).also { module.indexPrimaryType(it) }
                val groupEditType = TopAppBarOwner::class
                val groupEditEntry = groupEditHolder.beanDefinition
                groupEditEntry.secondaryTypes = groupEditEntry.secondaryTypes + groupEditType
                val groupEditKey = StringBuilder()
                groupEditKey.append(groupEditType.getFullName()).append(':').append("").append(':')
                mappings[groupEditKey.append(groupEditEntry.scopeQualifier).toString()] = groupEditHolder

                val freeReadHistoryHolder = FactoryHolder(DefinitionEntry(rootQualifier, FreeReadHistoryViewModel::class, null, PrimaryDefinitionFactory(27), factoryKind)).also { module.indexPrimaryType(it) }
                DefinitionBinding(module, freeReadHistoryHolder) binds arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class)

                val topAppBarViewModelHolder = FactoryHolder(DefinitionEntry(rootQualifier, TopAppBarViewModel::class, null, PrimaryDefinitionFactory(28), factoryKind)).also { module.indexPrimaryType(it) }
                val topAppBarViewModelType = TopAppBarOwner::class
                val topAppBarViewModelEntry = topAppBarViewModelHolder.beanDefinition
                topAppBarViewModelEntry.secondaryTypes = topAppBarViewModelEntry.secondaryTypes + topAppBarViewModelType
                val topAppBarViewModelKey = StringBuilder()
                topAppBarViewModelKey.append(topAppBarViewModelType.getFullName()).append(':').append("").append(':')
                mappings[topAppBarViewModelKey.append(topAppBarViewModelEntry.scopeQualifier).toString()] = topAppBarViewModelHolder

                val deleteBooksHolder = FactoryHolder(DefinitionEntry(rootQualifier, DeleteAction::class, null, PrimaryDefinitionFactory(29), factoryKind)).also { module.indexPrimaryType(it) }
                val deleteBooksType = TopAppBarOwner::class
                val deleteBooksEntry = deleteBooksHolder.beanDefinition
                deleteBooksEntry.secondaryTypes = deleteBooksEntry.secondaryTypes + deleteBooksType
                val deleteBooksKey = StringBuilder()
                deleteBooksKey.append(deleteBooksType.getFullName()).append(':').append("").append(':')
                mappings[deleteBooksKey.append(deleteBooksEntry.scopeQualifier).toString()] = deleteBooksHolder

                // From here on, the creation lambdas come from SecondaryDefinitionFactory instead
                // of PrimaryDefinitionFactory. The registration pattern is unchanged.
                val bookGroupHolder = FactoryHolder(DefinitionEntry(rootQualifier, BookGroupViewModel::class, null, SecondaryDefinitionFactory(1), factoryKind)).also { module.indexPrimaryType(it) }
                DefinitionBinding(module, bookGroupHolder) binds arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class)

                val groupDetailConfigHolder = FactoryHolder(DefinitionEntry(rootQualifier, DetailConfigViewModel::class, null, SecondaryDefinitionFactory(2), factoryKind)).also { module.indexPrimaryType(it) }
                val groupDetailConfigType = TopAppBarOwner::class
                val groupDetailConfigEntry = groupDetailConfigHolder.beanDefinition
                groupDetailConfigEntry.secondaryTypes = groupDetailConfigEntry.secondaryTypes + groupDetailConfigType
                val groupDetailConfigKey = StringBuilder()
                groupDetailConfigKey.append(groupDetailConfigType.getFullName()).append(':').append("").append(':')
                mappings[groupDetailConfigKey.append(groupDetailConfigEntry.scopeQualifier).toString()] = groupDetailConfigHolder

                val downloadedBooksHolder = FactoryHolder(DefinitionEntry(rootQualifier, DownloadedBooksViewModel::class, null, SecondaryDefinitionFactory(3), factoryKind)).also { module.indexPrimaryType(it) }
                DefinitionBinding(module, downloadedBooksHolder) binds arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class)

                val popupHolder = FactoryHolder(DefinitionEntry(rootQualifier, RecentBookListViewModel::class, null, SecondaryDefinitionFactory(4), factoryKind)).also { module.indexPrimaryType(it) }
                val popupType = TopAppBarOwner::class
                val popupEntry = popupHolder.beanDefinition
                popupEntry.secondaryTypes = popupEntry.secondaryTypes + popupType
                val popupKey = StringBuilder()
                popupKey.append(popupType.getFullName()).append(':').append("").append(':')
                mappings[popupKey.append(popupEntry.scopeQualifier).toString()] = popupHolder

                val shelfDetailHolder = FactoryHolder(DefinitionEntry(rootQualifier, app.shelf2.ShelfViewModel::class, null, SecondaryDefinitionFactory(5), factoryKind)).also { module.indexPrimaryType(it) }
                DefinitionBinding(module, shelfDetailHolder) binds arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class)

                val bookmarkShelfHolder = FactoryHolder(DefinitionEntry(rootQualifier, BookmarkShelfViewModel::class, null, SecondaryDefinitionFactory(6), factoryKind)).also { module.indexPrimaryType(it) }
                val bookmarkShelfType = TopAppBarOwner::class
                val bookmarkShelfEntry = bookmarkShelfHolder.beanDefinition
                bookmarkShelfEntry.secondaryTypes = bookmarkShelfEntry.secondaryTypes + bookmarkShelfType
                val bookmarkShelfKey = StringBuilder()
                bookmarkShelfKey.append(bookmarkShelfType.getFullName()).append(':').append("").append(':')
                mappings[bookmarkShelfKey.append(bookmarkShelfEntry.scopeQualifier).toString()] = bookmarkShelfHolder

                // ActivityViewModel is filed under ActivityEventOwner rather than TopAppBarOwner.
                val activityViewModelHolder = FactoryHolder(DefinitionEntry(rootQualifier, ActivityViewModel::class, null, SecondaryDefinitionFactory(8), factoryKind)).also { module.indexPrimaryType(it) }
                val activityViewModelType = ActivityEventOwner::class
                val activityViewModelEntry = activityViewModelHolder.beanDefinition
                activityViewModelEntry.secondaryTypes = activityViewModelEntry.secondaryTypes + activityViewModelType
                val activityViewModelKey = StringBuilder()
                activityViewModelKey.append(activityViewModelType.getFullName()).append(':').append("").append(':')
                mappings[activityViewModelKey.append(activityViewModelEntry.scopeQualifier).toString()] = activityViewModelHolder

                val topAppBarStateHolder = FactoryHolder(DefinitionEntry(rootQualifier, addshelf.TopAppBarViewModel::class, null, SecondaryDefinitionFactory(9), factoryKind)).also { module.indexPrimaryType(it) }
                val topAppBarStateType = TopAppBarOwner::class
                val topAppBarStateEntry = topAppBarStateHolder.beanDefinition
                topAppBarStateEntry.secondaryTypes = topAppBarStateEntry.secondaryTypes + topAppBarStateType
                val topAppBarStateKey = StringBuilder()
                topAppBarStateKey.append(topAppBarStateType.getFullName()).append(':').append("").append(':')
                mappings[topAppBarStateKey.append(topAppBarStateEntry.scopeQualifier).toString()] = topAppBarStateHolder

                val activityStateHolder = FactoryHolder(DefinitionEntry(rootQualifier, LoginAction::class, null, SecondaryDefinitionFactory(10), factoryKind)).also { module.indexPrimaryType(it) }
                val activityStateType = TopAppBarOwner::class
                val activityStateEntry = activityStateHolder.beanDefinition
                activityStateEntry.secondaryTypes = activityStateEntry.secondaryTypes + activityStateType
                val activityStateKey = StringBuilder()
                activityStateKey.append(activityStateType.getFullName()).append(':').append("").append(':')
                mappings[activityStateKey.append(activityStateEntry.scopeQualifier).toString()] = activityStateHolder

                val logoutHolder = FactoryHolder(DefinitionEntry(rootQualifier, LogoutAction::class, null, SecondaryDefinitionFactory(12), factoryKind)).also { module.indexPrimaryType(it) }
                val logoutType = ActivityEventOwner::class
                val logoutEntry = logoutHolder.beanDefinition
                logoutEntry.secondaryTypes = logoutEntry.secondaryTypes + logoutType
                val logoutKey = StringBuilder()
                logoutKey.append(logoutType.getFullName()).append(':').append("").append(':')
                // LogoutAction writes the same ActivityEventOwner key in the root scope as
                // ActivityViewModel did above. After this assignment that key resolves to
                // LogoutAction, while each class still resolves by its own name.
                mappings[logoutKey.append(logoutEntry.scopeQualifier).toString()] = logoutHolder

                // ThemeAction and LayoutAction end the case as plain factories that can be reached
                // only by their own classes.
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, ThemeAction::class, null, SecondaryDefinitionFactory(13), factoryKind)))
                module.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, LayoutAction::class, null, SecondaryDefinitionFactory(14), factoryKind)))
                // The module has been changed in place; Unit is returned only to satisfy the
                // function type.
                return Unit
            }
            5 -> {
                // Case 5 rebuilds a LazyListState from a two-item list: the first number is the
                // index of the first visible item and the second is its scroll offset. For
                // example, [3, 120] starts the list at item 3, scrolled 120 pixels into it. Any
                // Number is accepted and truncated with toInt, and a list with fewer than two
                // items throws IndexOutOfBoundsException.
                val p = input as List<*>
                val x = (p[0] as Number).toInt()
                val y = (p[1] as Number).toInt()
                return LazyListState(x, y)
            }
            6 -> {
                // Case 6 accepts any non-null input and returns Unit; a null input fails the cast
                // to Any with NullPointerException.
                val rh = input as Any
                return Unit
            }
            7 -> {
                // Case 7 returns the Long unchanged. A boxed Int or any other Number type fails
                // the cast.
                val l = input as Long
                return l
            }
            8 -> {
                // Case 8 expands one annotation range of an AnnotatedString into the list of
                // ranges to render. Every range that is not a link comes back unchanged as a
                // one-item list.
                val s = input as AnnotatedString.Range<*>
                val item = s.item
                if (item is LinkAnnotation) {
                    val link = item.styles
                    // A style span is added only when the link has a styles object with at least
                    // one of its four states set. A link with no styles, or with all four states
                    // null, passes through alone.
                    if (link != null && (link.style != null || link.focusedStyle != null || link.hoveredStyle != null || link.pressedStyle != null)) {
                        // Adds a span carrying the link's own style, or an empty style when it has none.
                        val base = (s.item as LinkAnnotation).styles?.style ?: SpanStyle()
                        // Both ranges share the same start and end, so the span covers exactly the
                        // link text. For example, a link over [5, 12) with a bold base style gives
                        // the link range plus a bold SpanStyle range over [5, 12).
                        return listOf(s, AnnotatedString.Range(base, s.start, s.end))
                    }
                }
                return listOf(s)
            }
            9 -> {
                val d = input as SemanticsPropertyReceiver
                // Case 9 marks the node as a dialog for accessibility. IsDialog carries no value,
                // so Unit is set.
                d.set(SemanticsProperties.IsDialog, Unit)
                return Unit
            }
            10 -> {
                // Case 10 lists the activities that accept the process-text action on plain text,
                // then drops those that this app may not start.
                val ctx = input as Context
                // Flags 0 add no extra match filtering. On newer Android versions the results also
                // depend on the app's package-visibility declarations.
                val queryIntentActivities = ctx.packageManager.queryIntentActivities(
                    Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain"),
                    0
                )
                // filter keeps the order returned by queryIntentActivities, and an empty query
                // result gives an empty list.
                return queryIntentActivities.filter {
                    // Activities in this app's own package are kept without checks, because an app
                    // can start its own components.
                    if (ctx.packageName != it.activityInfo.packageName) {
                        // Another app's activity must be exported; starting a non-exported one
                        // from here would throw SecurityException.
                        if (!it.activityInfo.exported) return@filter false
                        // An activity that requires a permission is kept only if this app holds
                        // that permission. A null permission means there is no requirement.
                        if (it.activityInfo.permission != null &&
                            ctx.checkSelfPermission(it.activityInfo.permission) != PackageManager.PERMISSION_GRANTED
                        ) return@filter false
                    }
                    // Every activity reaching this point is either this app's own or an exported
                    // one whose permission, if any, has been granted.
                    return@filter true
                }
            }
            11 -> {
                val n = input as CoroutineContext.Element
                // Returns null when the element is not a CoroutineDispatcher.
                return n as? CoroutineDispatcher
            }
            12 -> {
                // Case 12 returns the keyframes builder it receives without adding any keyframes,
                // so the spec keeps whatever the builder already holds.
                val n = input as KeyframesSpec.KeyframesSpecConfig<*>
                return n
            }
            13 -> {
                // Case 13 answers true for every TraversableNode; a null input fails the cast.
                val n = input as TraversableNode
                return true
            }
            14 -> {
                // Case 14 converts an Offset into a two-dimensional animation vector. For example,
                // Offset(3f, 4f) becomes the vector (3, 4).
                val o = input as Offset
                // Both halves set to the "unspecified" NaN pattern map to the unspecified vector.
                return if (o.isSpecified) {
                    // This is the inverse of case 15.
                    AnimationVector2D(o.x, o.y)
                } else {
                    AnimationVector2D(Float.NaN, Float.NaN)
                }
            }
            15 -> {
                // Case 15 turns the vector back into an Offset. A vector of two NaNs gives an
                // Offset with NaN coordinates, which is Offset.Unspecified, so an unspecified
                // offset survives a round trip through case 14 and back.
                val o = input as AnimationVector2D
                return Offset(o.v1, o.v2)
            }
            16 -> {
                // Case 16 unpacks two Floats packed into one Long. For example,
                // 0x3F800000_40000000 holds the IEEE bits of 1.0f and 2.0f and gives Offset(1f,
                // 2f). toInt keeps only the low 32 bits.
                val v = input as Long
                // The x float's bits are in the high 32 bits, y's in the low 32.
                return Offset(Float.fromBits((v shr 32).toInt()), Float.fromBits(v.toInt()))
            }
            // Case 17 makes the node a polite live region, so accessibility services announce
            // content changes after the current speech rather than interrupting it.
            17 -> {
                (input as SemanticsPropertyReceiver).liveRegion = LiveRegionMode.Polite
                return Unit
            }
            // Case 18 marks the node as a popup for accessibility.
            18 -> {
                (input as SemanticsPropertyReceiver).popup()
                return Unit
            }
            // Case 19 leaves the semantics receiver unchanged and returns Unit.
            19 -> {
                val n = input as SemanticsPropertyReceiver
                return Unit
            }
            20 -> {
                @Suppress("UNCHECKED_CAST")
                val n = input as KeyframesSpec.KeyframesSpecConfig<Float>
                // Case 20 builds a 6000 ms rotation in four equal 1500 ms quarters. In each
                // quarter the value turns 90 degrees in 300 ms and then holds for 1200 ms. The
                // segment before 300 ms starts from the animation's initial value.
                n.durationMillis = 6000
                // at and using are infix members of the config, hence the with block. Each pair
                // fixes the value at a time in milliseconds.
                with(n) {
                    (90.0f at 300) using FastOutSlowInEasing
                    90.0f at 1500
                    // Between 1500 ms and 1800 ms the value moves from 90 to 180 under the default
                    // linear easing. For example, at 1650 ms it is 135.
                    180.0f at 1800
                    180.0f at 3000
                    270.0f at 3300
                    270.0f at 4500
                    360.0f at 4800
                    // The final keyframe at 6000 ms equals durationMillis, so the animation ends
                    // exactly at 360 degrees.
                    360.0f at 6000
                }
                return Unit
            }
            21 -> {
                val n = input as SemanticsPropertyReceiver
                // Case 21 makes the node a traversal group, so accessibility traversal order is
                // settled inside this subtree before moving on to its siblings.
                n.set(SemanticsProperties.IsTraversalGroup, true)
                return Unit
            }
            22 -> {
                // Case 22 takes a text layout result and returns Unit without reading the result.
                val n = input as TextLayoutResult
                val local = LocalTextStyle
                return Unit
            }
            23 -> {
                // Case 23 fills a second Koin module in the root scope with one factory and five
                // singleton registrations.
                val m = input as ModuleBuilder
                val factoryKind = DefinitionKind.Factory
                // TrackingService is a factory, so each request builds a new one. Everything after
                // it in this case is created once and reused.
                m.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, TrackingService::class, null, ComponentDefinitionFactory(17), factoryKind)))
                val singletonKind = DefinitionKind.Singleton
                m.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, SdkRepository::class, null, ComponentDefinitionFactory(18), singletonKind)))
                m.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, ShelfDataSourceHolder::class, null, ComponentDefinitionFactory(19), singletonKind)))
                m.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, ShelfDataSourceHolder::class, null, ComponentDefinitionFactory(20), singletonKind)))
                // CoroutineScope is registered by its bare type in the root scope. An unqualified
                // request for a CoroutineScope resolved through this definition gets one shared
                // instance.
                m.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, CoroutineScope::class, null, ComponentDefinitionFactory(21), singletonKind)))
                m.indexPrimaryType(SingletonHolder(DefinitionEntry(rootQualifier, PushDependencies::class, null, ComponentDefinitionFactory(22), singletonKind)))
                return Unit
            }
            24 -> {
                val m = input as ModuleBuilder
                val factoryKind = DefinitionKind.Factory
                // Case 24 starts with a root-scope TopAppBarState factory, then declares two
                // activity scopes, each with its own set of definitions.
                m.indexPrimaryType(FactoryHolder(DefinitionEntry(rootQualifier, TopAppBarState::class, null, ComponentDefinitionFactory(26), factoryKind)))
                // Definitions that live as long as the shelf compose activity.
                val activityScope = TypeScopeQualifier(BSFragmentComposeActivity::class)
                // Scoped definitions live for one scope instance. Within an open scope of this
                // activity type each one is created once and reused, and a new scope gets new
                // instances.
                val scopedKind = DefinitionKind.Scoped
                // This scoped ComposeActivityBinding sits beside the root singleton from case 4.
                // Its key carries the activity's type qualifier instead of _root_, so both entries
                // are kept.
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(activityScope, ComposeActivityBinding::class, null, ComponentDefinitionFactory(29), scopedKind)))
                // TopAppBarStateDelegate is a factory even inside the scope. Every request within
                // the activity gets a new delegate, while the scoped objects around it are shared.
                m.indexPrimaryType(FactoryHolder(DefinitionEntry(activityScope, TopAppBarStateDelegate::class, null, ShelfScopeFactory(0), factoryKind)))
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(activityScope, OtherMenuActions::class, null, ShelfScopeFactory(1), scopedKind)))
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(activityScope, TrackingEvent::class, null, ShelfScopeFactory(2), scopedKind)))
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(activityScope, AccountActions::class, null, ShelfScopeFactory(3), scopedKind)))
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(activityScope, TrackingLogger::class, null, ShelfScopeFactory(4), scopedKind)))
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(activityScope, BackKeyActions::class, null, ComponentDefinitionFactory(23), scopedKind)))
                // Adds the activity's qualifier to the module's set of scope qualifiers, which
                // Koin reads when the module is loaded. The definitions themselves were already
                // filed under this qualifier above.
                val scopes = m.scopes
                scopes.add(activityScope)
                // Definitions that live as long as the shelf detail config activity.
                val detailConfigScope = TypeScopeQualifier(BSShelfDetailConfigComposeActivity::class)
                // The detail config scope repeats the shape of the first scope with fewer members.
                // Its keys carry a different qualifier, so these entries do not replace the first
                // scope's definitions of the same classes.
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(detailConfigScope, ComposeActivityBinding::class, null, ComponentDefinitionFactory(24), scopedKind)))
                m.indexPrimaryType(FactoryHolder(DefinitionEntry(detailConfigScope, TopAppBarStateDelegate::class, null, ComponentDefinitionFactory(25), factoryKind)))
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(detailConfigScope, BackKeyActions::class, null, ComponentDefinitionFactory(27), scopedKind)))
                m.indexPrimaryType(ScopedHolder(DefinitionEntry(detailConfigScope, TrackingLogger::class, null, ComponentDefinitionFactory(28), scopedKind)))
                // scopes is a set, so after this call it holds both activity qualifiers.
                scopes.add(detailConfigScope)
                return Unit
            }
            // Cases 25 to 28 delegate to the private helpers below.
            25 -> return ignoreDrawScope(input)
            26 -> return ignoreDrawScopeAlt(input)
            27 -> return rejectSemanticsNodeCast(input)
            28 -> return rejectSemanticsNodeCastAlt(input)
            else -> {
                // Any case number not listed, including negative ones, looks up a value stored as
                // a view tag. The input must be the active Composer, from which the host View is
                // read.
                val composer = input as Composer
                // Walks up from the host view until a view carrying the tag is found.
                var view: View? = composer.consume(LocalView)
                // A non-null tag under the fixed tag id is returned at once; otherwise the walk
                // moves to the parent. The walk ends with null when the host view is null or a
                // parent is not a View, as with the window root.
                while (view != null) {
                    val tag = view.getTag(2131297431)
                    if (tag != null) {
                        return tag
                    }
                    val parent = view.parent
                    view = if (parent is View) parent else null
                }
                return null
            }
        }
    }

    /**
     * Casts the input to a semantics receiver and returns Unit without changing it. A null or
     * mismatched input throws at the cast.
     */
    private fun ignoreDrawScope(input: Any?): Any {
        val q = input as SemanticsPropertyReceiver
        return Unit
    }

    /**
     * Behaves exactly like ignoreDrawScope; it is reached through case 26.
     */
    private fun ignoreDrawScopeAlt(input: Any?): Any {
        val q = input as SemanticsPropertyReceiver
        return Unit
    }

    /**
     * Never returns normally. A null input throws NullPointerException with the fixed message. A
     * non-null TraversableNode throws ClassCastException, and any other object already fails the
     * nullable cast with ClassCastException.
     */
    private fun rejectSemanticsNodeCast(input: Any?): Any {
        (input as TraversableNode?)
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.compose.material3.internal.ParentSemanticsNode")
        throw ClassCastException()
    }

    /**
     * Has the same three outcomes as rejectSemanticsNodeCast; it is reached through case 28.
     */
    private fun rejectSemanticsNodeCastAlt(input: Any?): Any {
        (input as TraversableNode?)
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.compose.material3.internal.ParentSemanticsNode")
        throw ClassCastException()
    }

    // Case 0's two choices, on foundation's public BringIntoViewSpec: the interface's own default,
    // and on leanback devices a spec that keeps the focused item near 30% of the container.
    private val defaultBringIntoViewSpec = object : BringIntoViewSpec {}

    /**
     * Replaces both of the interface's default members with its own scroll animation and distance
     * rule. The field is created once per instance, so every case-0 call on the same instance
     * returns the same object.
     */
    private val pivotBringIntoViewSpec = object : BringIntoViewSpec {
        // Scrolls in 125 ms along a cubic Bézier with control points (0.25, 0.1) and (0.25, 1),
        // which starts quickly and eases into the end.
        override val scrollAnimationSpec: AnimationSpec<Float> = tween(durationMillis = 125, easing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f))

        // Returns how far to scroll to bring an item into view. offset is the item's leading edge
        // relative to the container start, size is the item's length and containerSize is the
        // viewport length, all in pixels along the scroll axis.
        override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
            // The default resting point for the item's leading edge is 30% into the container; for
            // a 1000 px container that is 300 px.
            val target = 0.3f * containerSize
            // End alignment applies only to an item that fits in the container but is longer than
            // the 70% left after the pivot. Placing such an item at the pivot would cut off its
            // end.
            val fits = size <= containerSize && containerSize - target < size
            // Subtracting moves the item to the chosen spot. With a 1000 px container, a 200 px
            // item at offset 800 scrolls 500 and lands at 300. An 800 px item at offset 500
            // scrolls 300 and lands at 200, so its end meets 1000. A 1200 px item does not fit and
            // goes to 300.
            return offset - (if (fits) containerSize - size else target)
        }
    }
}

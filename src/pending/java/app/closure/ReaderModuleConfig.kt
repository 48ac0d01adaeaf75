package app.closure

import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import activity.ActivityStateViewModel
import app.feature.dispatch.ActivityViewModel
import activity.AppModuleFactory
import app.feature.dispatch.LogoutAction
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import animation.PointVector
import animation.SizeConfig
import appbar.TopAppBarStateViewModel
import app.onboarding2.BeginnerGuideViewModel
import binding.Bindings
import app.shelf.group.BookGroupViewModel
import app.dalvotor.DalvoTorViewModel
import com.google.android.gms.internal.measurement.TypeKeyWriter
import common.ModuleDeclarations
import common.ViewState
import composescreen.ComposeScreenViewModel
import context.ContextElement
import coroutines.ApplicationScope
import coroutines.DispatcherElement
import curves.ColorValue
import definition.DefinitionBinding
import definition.DefinitionEntry
import definition.DefinitionKind
import delegate.ActivityEventOwner
import delegate.EditModeOwner
import delegate.TopAppBarOwner
import deletion.DeleteBooksViewModel
import dependencies.AppDependencies
import shelf.detail.config.DetailConfigViewModel
import fenbevik.FenbeVikViewModel
import entry.EntryRecord
import events.ExceptionEvent
import factories.PrimaryDefinitionFactory
import factories.SecondaryDefinitionFactory
import app.onboarding.freebookinstruction.FreeBookInstructionViewModel
import lanretro.LanreTroViewModel
import geometry.PackedPoint
import groupconfig.GroupDetailConfigViewModel
import groupedit.GroupEditViewModel
import handles.HandleDefaults
import handles.HandlePosition
import oblavel.OblaVelViewModel
import input.ActionState
import app.list.FactoryHolder
import instance.InstanceHolder
import instance.ScopedHolder
import instance.SingletonHolder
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
import kotlin.reflect.KClass
import lazylayout.LazyLayoutHost
import lazylayout.ScrollPositionState
import login.LoginWebPageViewModel
import module.ModuleBuilder
import node.NodeRef
import app.onboarding.OnboardingViewModel
import app.onboarding.PurchaseAction
import platform.HostViewHolder
import platform.PlatformLocals
import app.shelf.recent.PopupViewModel
import app.push.PushDependencies
import qualifier.TypeScopeQualifier
import app.shelf.RecommendedBookViewModel
import recovery.RecoveryResult
import app.scope.registry.ScopeRegistry
import repository.AccountRepository
import repository.BookRepository
import repository.ContentsAcquisitionRepository
import repository.DownloadRepository
import repository.HistoryRepository
import repository.HomeCustomizeRepository
import repository.HomeRepository
import repository.LicenseRepository
import repository.SyncRepository
import app.dispatch2.ResultHolder
import router.HomeRouterAction
import runtime.ComposerState
import runtime.Locals
import runtime.RuntimeLocals
import app.shelf.sampleshelf.SampleShelfViewModel
import scope.ComposeActivityBinding
import screen.ScreenState
import pushsdk.SdkRepository
import semantics.DrawScopeHelper
import semantics.DrawScopeKeys
import semantics.PropertyReceiver
import settings.LayoutAction
import settings.ThemeAction
import shelf.ShelfViewModel
import shelfdata.ShelfDataSource
import shelfdata.ShelfGroupDataSource
import shelfdetail.ShelfDetailViewModel
import shelfdi.ShelfScopeFactory
import app.elrovex.ElroVexViewModel
import shelflist.ShelfListViewModel
import shelftop.ShelfTopViewModel
import shelf.submenu.ShelfSubMenuViewModel
import support.ComponentDefinitionFactory
import text.AnnotationSpan
import app.decode.LinkAnnotationHolder
import app.decode.TextLayoutState
import app.decode.TextStyleSpec
import tokens.SizeTokens
import topappbar.TopAppBarViewModel
import tracking.TrackingEvent
import tracking.TrackingLogger
import tracking.TrackingService
import utils.SharedUtils
import webpage.WebPageViewModel
import widgets.WidgetLocals
import widgets.WidgetSizes

/**
 * Single function object whose behaviour is chosen by [caseIndex]; it backs several UI callbacks
 * and the dependency module declarations of the app.
 */
class ReaderModuleConfig(val caseIndex: Int) : (Any?) -> Any? {

    /**
     * Instances built through this constructor always run case 6, whatever arguments are passed.
     */
    constructor(caseIndex: Int, host: LazyLayoutHost) : this(6)

    override fun invoke(input: Any?): Any? {
        // This is read on every call, including the cases that do not use it.
        val rootQualifier = ScopeRegistry.rootQualifier
        when (caseIndex) {
            0 -> {
                val composer = input as ComposerState
                val context = Locals.read(composer, PlatformLocals.localContext) as Context
                // The context is read from the composition local at call time, so the choice
                // follows the device that is showing the composition.
                return if (!context.packageManager.hasSystemFeature("android.software.leanback")) {
                    DefaultPlatformStyle.instance
                } else {
                    LeanbackPlatformStyle.instance
                }
            }
            1 -> {
                val s = input as ActionState?
                return !(s != null && s.type == 2)
            }
            2 -> return (input as ViewState).value
            3 -> {
                val ex = input as ExceptionEvent
                return RecoveryResult.fallback
            }
            4 -> {
                val module = input as ModuleBuilder
                val appModule = AppModule()
                val appModuleFactory = AppModuleFactory(appModule, 4)
                val singletonKind = DefinitionKind.Singleton
                val appDependenciesHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, AppDependencies::class, appModuleFactory, singletonKind))
                module.declare(appDependenciesHolder)
                val appDependenciesType = AppDependencies::class
                val appDependenciesEntry = appDependenciesHolder.entry
                // The list is extended rather than replaced, so secondary types added earlier for
                // this entry are kept.
                appDependenciesEntry.secondaryTypes = appDependenciesEntry.secondaryTypes + appDependenciesType
                val appDependenciesKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(appDependenciesType, appDependenciesKey, ':', "", ':')
                val mappings = module.mappings
                // The key is the type key followed by the entry's scope qualifier. Assigning into
                // mappings replaces any holder already stored under the same key, so the interface
                // type resolves to this same singleton holder as the implementation.
                mappings[appDependenciesKey.append(appDependenciesEntry.scopeQualifier).toString()] = appDependenciesHolder

                module.declare(SingletonHolder(DefinitionEntry(rootQualifier, HomeLocalDataSource::class, PrimaryDefinitionFactory(3), singletonKind)))
                module.declare(SingletonHolder(DefinitionEntry(rootQualifier, ShelfDetailConfigLocalDataSource::class, PrimaryDefinitionFactory(14), singletonKind)))
                module.declare(SingletonHolder(DefinitionEntry(rootQualifier, LicenseLocalDataSource::class, PrimaryDefinitionFactory(25), singletonKind)))
                module.declare(SingletonHolder(DefinitionEntry(rootQualifier, HistoryLocalDataSource::class, SecondaryDefinitionFactory(7), singletonKind)))
                module.declare(SingletonHolder(DefinitionEntry(rootQualifier, AccountLocalDataSource::class, SecondaryDefinitionFactory(15), singletonKind)))

                // Each repository implementation is also reachable through its interface type.
                val homeRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultHomeRepository::class, SecondaryDefinitionFactory(16), singletonKind))
                module.declare(homeRepositoryHolder)
                val homeRepositoryType = HomeRepository::class
                val homeRepositoryEntry = homeRepositoryHolder.entry
                homeRepositoryEntry.secondaryTypes = homeRepositoryEntry.secondaryTypes + homeRepositoryType
                val homeRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(homeRepositoryType, homeRepositoryKey, ':', "", ':')
                mappings[homeRepositoryKey.append(homeRepositoryEntry.scopeQualifier).toString()] = homeRepositoryHolder

                val homeCustomizeRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultHomeCustomizeRepository::class, SecondaryDefinitionFactory(17), singletonKind))
                module.declare(homeCustomizeRepositoryHolder)
                val homeCustomizeRepositoryType = HomeCustomizeRepository::class
                val homeCustomizeRepositoryEntry = homeCustomizeRepositoryHolder.entry
                homeCustomizeRepositoryEntry.secondaryTypes = homeCustomizeRepositoryEntry.secondaryTypes + homeCustomizeRepositoryType
                val homeCustomizeRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(homeCustomizeRepositoryType, homeCustomizeRepositoryKey, ':', "", ':')
                mappings[homeCustomizeRepositoryKey.append(homeCustomizeRepositoryEntry.scopeQualifier).toString()] = homeCustomizeRepositoryHolder

                val contentsAcquisitionRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultContentsAcquisitionRepository::class, SecondaryDefinitionFactory(18), singletonKind))
                module.declare(contentsAcquisitionRepositoryHolder)
                val contentsAcquisitionRepositoryType = ContentsAcquisitionRepository::class
                val contentsAcquisitionRepositoryEntry = contentsAcquisitionRepositoryHolder.entry
                contentsAcquisitionRepositoryEntry.secondaryTypes = contentsAcquisitionRepositoryEntry.secondaryTypes + contentsAcquisitionRepositoryType
                val contentsAcquisitionRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(contentsAcquisitionRepositoryType, contentsAcquisitionRepositoryKey, ':', "", ':')
                mappings[contentsAcquisitionRepositoryKey.append(contentsAcquisitionRepositoryEntry.scopeQualifier).toString()] = contentsAcquisitionRepositoryHolder

                val bookRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultBookRepository::class, SecondaryDefinitionFactory(19), singletonKind))
                module.declare(bookRepositoryHolder)
                val bookRepositoryType = BookRepository::class
                val bookRepositoryEntry = bookRepositoryHolder.entry
                bookRepositoryEntry.secondaryTypes = bookRepositoryEntry.secondaryTypes + bookRepositoryType
                val bookRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(bookRepositoryType, bookRepositoryKey, ':', "", ':')
                mappings[bookRepositoryKey.append(bookRepositoryEntry.scopeQualifier).toString()] = bookRepositoryHolder

                val syncRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultSyncRepository::class, SecondaryDefinitionFactory(0), singletonKind))
                module.declare(syncRepositoryHolder)
                val syncRepositoryType = SyncRepository::class
                val syncRepositoryEntry = syncRepositoryHolder.entry
                syncRepositoryEntry.secondaryTypes = syncRepositoryEntry.secondaryTypes + syncRepositoryType
                val syncRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(syncRepositoryType, syncRepositoryKey, ':', "", ':')
                mappings[syncRepositoryKey.append(syncRepositoryEntry.scopeQualifier).toString()] = syncRepositoryHolder

                val downloadRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultDownloadRepository::class, SecondaryDefinitionFactory(11), singletonKind))
                module.declare(downloadRepositoryHolder)
                val downloadRepositoryType = DownloadRepository::class
                val downloadRepositoryEntry = downloadRepositoryHolder.entry
                downloadRepositoryEntry.secondaryTypes = downloadRepositoryEntry.secondaryTypes + downloadRepositoryType
                val downloadRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(downloadRepositoryType, downloadRepositoryKey, ':', "", ':')
                mappings[downloadRepositoryKey.append(downloadRepositoryEntry.scopeQualifier).toString()] = downloadRepositoryHolder

                val licenseRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultLicenseRepository::class, SecondaryDefinitionFactory(20), singletonKind))
                module.declare(licenseRepositoryHolder)
                val licenseRepositoryType = LicenseRepository::class
                val licenseRepositoryEntry = licenseRepositoryHolder.entry
                licenseRepositoryEntry.secondaryTypes = licenseRepositoryEntry.secondaryTypes + licenseRepositoryType
                val licenseRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(licenseRepositoryType, licenseRepositoryKey, ':', "", ':')
                mappings[licenseRepositoryKey.append(licenseRepositoryEntry.scopeQualifier).toString()] = licenseRepositoryHolder

                val historyRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultHistoryRepository::class, SecondaryDefinitionFactory(21), singletonKind))
                module.declare(historyRepositoryHolder)
                val historyRepositoryType = HistoryRepository::class
                val historyRepositoryEntry = historyRepositoryHolder.entry
                historyRepositoryEntry.secondaryTypes = historyRepositoryEntry.secondaryTypes + historyRepositoryType
                val historyRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(historyRepositoryType, historyRepositoryKey, ':', "", ':')
                mappings[historyRepositoryKey.append(historyRepositoryEntry.scopeQualifier).toString()] = historyRepositoryHolder

                val accountRepositoryHolder: InstanceHolder = SingletonHolder(DefinitionEntry(rootQualifier, DefaultAccountRepository::class, SecondaryDefinitionFactory(22), singletonKind))
                module.declare(accountRepositoryHolder)
                val accountRepositoryType = AccountRepository::class
                val accountRepositoryEntry = accountRepositoryHolder.entry
                accountRepositoryEntry.secondaryTypes = accountRepositoryEntry.secondaryTypes + accountRepositoryType
                val accountRepositoryKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(accountRepositoryType, accountRepositoryKey, ':', "", ':')
                mappings[accountRepositoryKey.append(accountRepositoryEntry.scopeQualifier).toString()] = accountRepositoryHolder

                module.declare(SingletonHolder(DefinitionEntry(rootQualifier, DeviceSizeChecker::class, SecondaryDefinitionFactory(23), singletonKind)))
                // Entries from this point on use the Factory kind. Everything above them uses
                // Singleton.
                val factoryKind = DefinitionKind.Factory
                // TopAppBarStateDelegate is declared here in the root scope and again in both
                // activity scopes in case 24. Each declaration uses its own qualifier and its own
                // factory.
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, TopAppBarStateDelegate::class, SecondaryDefinitionFactory(24), factoryKind)))

                // registerFactory returns the holder, which is needed here so its entry can be
                // given the EditModeOwner secondary type afterwards.
                val editModeHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, EditModeDelegate::class, PrimaryDefinitionFactory(0), factoryKind), module)
                val editModeType = EditModeOwner::class
                val editModeEntry = editModeHolder.entry
                editModeEntry.secondaryTypes = editModeEntry.secondaryTypes + editModeType
                val editModeKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(editModeType, editModeKey, ':', "", ':')
                mappings[editModeKey.append(editModeEntry.scopeQualifier).toString()] = editModeHolder

                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, UpdateHomeCustomizeUseCase::class, PrimaryDefinitionFactory(1), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, BuildWebPageAppBarUseCase::class, PrimaryDefinitionFactory(2), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, GetHomeCustomizeUseCase::class, PrimaryDefinitionFactory(4), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, GetDownloadableBooksForGroupUseCase::class, PrimaryDefinitionFactory(5), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, BuildAffiliatedWebViewUrlUseCase::class, PrimaryDefinitionFactory(6), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, HomeRouterAction::class, PrimaryDefinitionFactory(7), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, WebPageViewModel::class, PrimaryDefinitionFactory(8), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, LoginWebPageViewModel::class, PrimaryDefinitionFactory(9), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, OnboardingViewModel::class, PrimaryDefinitionFactory(10), factoryKind)))

                val beginnerGuideHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, BeginnerGuideViewModel::class, PrimaryDefinitionFactory(11), factoryKind), module)
                // Many factory entries below write a mapping under the same TopAppBarOwner key
                // with the root qualifier. Each write replaces the previous one, so among these
                // direct writes the last one, ActivityStateViewModel, is what that key holds after
                // this case finishes.
                val beginnerGuideType = TopAppBarOwner::class
                val beginnerGuideEntry = beginnerGuideHolder.entry
                beginnerGuideEntry.secondaryTypes = beginnerGuideEntry.secondaryTypes + beginnerGuideType
                val beginnerGuideKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(beginnerGuideType, beginnerGuideKey, ':', "", ':')
                mappings[beginnerGuideKey.append(beginnerGuideEntry.scopeQualifier).toString()] = beginnerGuideHolder

                val freeBookInstructionHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, FreeBookInstructionViewModel::class, PrimaryDefinitionFactory(12), factoryKind), module)
                val freeBookInstructionType = TopAppBarOwner::class
                val freeBookInstructionEntry = freeBookInstructionHolder.entry
                freeBookInstructionEntry.secondaryTypes = freeBookInstructionEntry.secondaryTypes + freeBookInstructionType
                val freeBookInstructionKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(freeBookInstructionType, freeBookInstructionKey, ':', "", ':')
                mappings[freeBookInstructionKey.append(freeBookInstructionEntry.scopeQualifier).toString()] = freeBookInstructionHolder

                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, PurchaseAction::class, PrimaryDefinitionFactory(13), factoryKind)))

                val oblaVelHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, OblaVelViewModel::class, PrimaryDefinitionFactory(15), factoryKind), module)
                val oblaVelType = TopAppBarOwner::class
                val oblaVelEntry = oblaVelHolder.entry
                oblaVelEntry.secondaryTypes = oblaVelEntry.secondaryTypes + oblaVelType
                val oblaVelKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(oblaVelType, oblaVelKey, ':', "", ':')
                mappings[oblaVelKey.append(oblaVelEntry.scopeQualifier).toString()] = oblaVelHolder

                val sampleShelfHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, SampleShelfViewModel::class, PrimaryDefinitionFactory(16), factoryKind), module)
                // This binds both TopAppBarOwner and EditModeOwner through Bindings.bindTypes in
                // one call, instead of the manual key-writing steps used for single extra types.
                Bindings.bindTypes(DefinitionBinding(module, sampleShelfHolder), arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class))

                val shelfHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ShelfViewModel::class, PrimaryDefinitionFactory(17), factoryKind), module)
                Bindings.bindTypes(DefinitionBinding(module, shelfHolder), arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class))

                val shelfListHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ShelfListViewModel::class, PrimaryDefinitionFactory(18), factoryKind), module)
                Bindings.bindTypes(DefinitionBinding(module, shelfListHolder), arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class))

                val shelfTopHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ShelfTopViewModel::class, PrimaryDefinitionFactory(19), factoryKind), module)
                val shelfTopType = TopAppBarOwner::class
                val shelfTopEntry = shelfTopHolder.entry
                shelfTopEntry.secondaryTypes = shelfTopEntry.secondaryTypes + shelfTopType
                val shelfTopKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(shelfTopType, shelfTopKey, ':', "", ':')
                mappings[shelfTopKey.append(shelfTopEntry.scopeQualifier).toString()] = shelfTopHolder

                val recommendedBookHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, RecommendedBookViewModel::class, PrimaryDefinitionFactory(20), factoryKind), module)
                val recommendedBookType = TopAppBarOwner::class
                val recommendedBookEntry = recommendedBookHolder.entry
                recommendedBookEntry.secondaryTypes = recommendedBookEntry.secondaryTypes + recommendedBookType
                val recommendedBookKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(recommendedBookType, recommendedBookKey, ':', "", ':')
                mappings[recommendedBookKey.append(recommendedBookEntry.scopeQualifier).toString()] = recommendedBookHolder

                val composeScreenHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ComposeScreenViewModel::class, PrimaryDefinitionFactory(21), factoryKind), module)
                val composeScreenType = TopAppBarOwner::class
                val composeScreenEntry = composeScreenHolder.entry
                composeScreenEntry.secondaryTypes = composeScreenEntry.secondaryTypes + composeScreenType
                val composeScreenKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(composeScreenType, composeScreenKey, ':', "", ':')
                mappings[composeScreenKey.append(composeScreenEntry.scopeQualifier).toString()] = composeScreenHolder

                val shelfSubMenuHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ShelfSubMenuViewModel::class, PrimaryDefinitionFactory(22), factoryKind), module)
                val shelfSubMenuType = TopAppBarOwner::class
                val shelfSubMenuEntry = shelfSubMenuHolder.entry
                shelfSubMenuEntry.secondaryTypes = shelfSubMenuEntry.secondaryTypes + shelfSubMenuType
                val shelfSubMenuKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(shelfSubMenuType, shelfSubMenuKey, ':', "", ':')
                mappings[shelfSubMenuKey.append(shelfSubMenuEntry.scopeQualifier).toString()] = shelfSubMenuHolder

                val detailConfigHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, DetailConfigViewModel::class, PrimaryDefinitionFactory(23), factoryKind), module)
                val detailConfigType = TopAppBarOwner::class
                val detailConfigEntry = detailConfigHolder.entry
                detailConfigEntry.secondaryTypes = detailConfigEntry.secondaryTypes + detailConfigType
                val detailConfigKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(detailConfigType, detailConfigKey, ':', "", ':')
                mappings[detailConfigKey.append(detailConfigEntry.scopeQualifier).toString()] = detailConfigHolder

                val elroVexHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ElroVexViewModel::class, PrimaryDefinitionFactory(24), factoryKind), module)
                val elroVexType = TopAppBarOwner::class
                val elroVexEntry = elroVexHolder.entry
                elroVexEntry.secondaryTypes = elroVexEntry.secondaryTypes + elroVexType
                val elroVexKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(elroVexType, elroVexKey, ':', "", ':')
                mappings[elroVexKey.append(elroVexEntry.scopeQualifier).toString()] = elroVexHolder

                val groupEditHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, GroupEditViewModel::class, PrimaryDefinitionFactory(26), factoryKind), module)
                val groupEditType = TopAppBarOwner::class
                val groupEditEntry = groupEditHolder.entry
                groupEditEntry.secondaryTypes = groupEditEntry.secondaryTypes + groupEditType
                val groupEditKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(groupEditType, groupEditKey, ':', "", ':')
                mappings[groupEditKey.append(groupEditEntry.scopeQualifier).toString()] = groupEditHolder

                val lanreTroHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, LanreTroViewModel::class, PrimaryDefinitionFactory(27), factoryKind), module)
                Bindings.bindTypes(DefinitionBinding(module, lanreTroHolder), arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class))

                val topAppBarViewModelHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, TopAppBarViewModel::class, PrimaryDefinitionFactory(28), factoryKind), module)
                val topAppBarViewModelType = TopAppBarOwner::class
                val topAppBarViewModelEntry = topAppBarViewModelHolder.entry
                topAppBarViewModelEntry.secondaryTypes = topAppBarViewModelEntry.secondaryTypes + topAppBarViewModelType
                val topAppBarViewModelKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(topAppBarViewModelType, topAppBarViewModelKey, ':', "", ':')
                mappings[topAppBarViewModelKey.append(topAppBarViewModelEntry.scopeQualifier).toString()] = topAppBarViewModelHolder

                val deleteBooksHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, DeleteBooksViewModel::class, PrimaryDefinitionFactory(29), factoryKind), module)
                val deleteBooksType = TopAppBarOwner::class
                val deleteBooksEntry = deleteBooksHolder.entry
                deleteBooksEntry.secondaryTypes = deleteBooksEntry.secondaryTypes + deleteBooksType
                val deleteBooksKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(deleteBooksType, deleteBooksKey, ':', "", ':')
                mappings[deleteBooksKey.append(deleteBooksEntry.scopeQualifier).toString()] = deleteBooksHolder

                val bookGroupHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, BookGroupViewModel::class, SecondaryDefinitionFactory(1), factoryKind), module)
                Bindings.bindTypes(DefinitionBinding(module, bookGroupHolder), arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class))

                val groupDetailConfigHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, GroupDetailConfigViewModel::class, SecondaryDefinitionFactory(2), factoryKind), module)
                val groupDetailConfigType = TopAppBarOwner::class
                val groupDetailConfigEntry = groupDetailConfigHolder.entry
                groupDetailConfigEntry.secondaryTypes = groupDetailConfigEntry.secondaryTypes + groupDetailConfigType
                val groupDetailConfigKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(groupDetailConfigType, groupDetailConfigKey, ':', "", ':')
                mappings[groupDetailConfigKey.append(groupDetailConfigEntry.scopeQualifier).toString()] = groupDetailConfigHolder

                val fenbeVikHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, FenbeVikViewModel::class, SecondaryDefinitionFactory(3), factoryKind), module)
                Bindings.bindTypes(DefinitionBinding(module, fenbeVikHolder), arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class))

                val popupHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, PopupViewModel::class, SecondaryDefinitionFactory(4), factoryKind), module)
                val popupType = TopAppBarOwner::class
                val popupEntry = popupHolder.entry
                popupEntry.secondaryTypes = popupEntry.secondaryTypes + popupType
                val popupKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(popupType, popupKey, ':', "", ':')
                mappings[popupKey.append(popupEntry.scopeQualifier).toString()] = popupHolder

                val shelfDetailHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ShelfDetailViewModel::class, SecondaryDefinitionFactory(5), factoryKind), module)
                Bindings.bindTypes(DefinitionBinding(module, shelfDetailHolder), arrayOf<KClass<*>>(TopAppBarOwner::class, EditModeOwner::class))

                val dalvoTorHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, DalvoTorViewModel::class, SecondaryDefinitionFactory(6), factoryKind), module)
                val dalvoTorType = TopAppBarOwner::class
                val dalvoTorEntry = dalvoTorHolder.entry
                dalvoTorEntry.secondaryTypes = dalvoTorEntry.secondaryTypes + dalvoTorType
                val dalvoTorKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(dalvoTorType, dalvoTorKey, ':', "", ':')
                mappings[dalvoTorKey.append(dalvoTorEntry.scopeQualifier).toString()] = dalvoTorHolder

                val activityViewModelHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ActivityViewModel::class, SecondaryDefinitionFactory(8), factoryKind), module)
                // ActivityEventOwner is keyed here and again for LogoutAction further down. The
                // later assignment replaces this one in mappings.
                val activityViewModelType = ActivityEventOwner::class
                val activityViewModelEntry = activityViewModelHolder.entry
                activityViewModelEntry.secondaryTypes = activityViewModelEntry.secondaryTypes + activityViewModelType
                val activityViewModelKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(activityViewModelType, activityViewModelKey, ':', "", ':')
                mappings[activityViewModelKey.append(activityViewModelEntry.scopeQualifier).toString()] = activityViewModelHolder

                val topAppBarStateHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, TopAppBarStateViewModel::class, SecondaryDefinitionFactory(9), factoryKind), module)
                val topAppBarStateType = TopAppBarOwner::class
                val topAppBarStateEntry = topAppBarStateHolder.entry
                topAppBarStateEntry.secondaryTypes = topAppBarStateEntry.secondaryTypes + topAppBarStateType
                val topAppBarStateKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(topAppBarStateType, topAppBarStateKey, ':', "", ':')
                mappings[topAppBarStateKey.append(topAppBarStateEntry.scopeQualifier).toString()] = topAppBarStateHolder

                val activityStateHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, ActivityStateViewModel::class, SecondaryDefinitionFactory(10), factoryKind), module)
                val activityStateType = TopAppBarOwner::class
                val activityStateEntry = activityStateHolder.entry
                activityStateEntry.secondaryTypes = activityStateEntry.secondaryTypes + activityStateType
                val activityStateKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(activityStateType, activityStateKey, ':', "", ':')
                mappings[activityStateKey.append(activityStateEntry.scopeQualifier).toString()] = activityStateHolder

                val logoutHolder = ModuleDeclarations.registerFactory(DefinitionEntry(rootQualifier, LogoutAction::class, SecondaryDefinitionFactory(12), factoryKind), module)
                val logoutType = ActivityEventOwner::class
                val logoutEntry = logoutHolder.entry
                logoutEntry.secondaryTypes = logoutEntry.secondaryTypes + logoutType
                val logoutKey = StringBuilder()
                TypeKeyWriter.appendTypeKey(logoutType, logoutKey, ':', "", ':')
                mappings[logoutKey.append(logoutEntry.scopeQualifier).toString()] = logoutHolder

                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, ThemeAction::class, SecondaryDefinitionFactory(13), factoryKind)))
                module.declare(FactoryHolder(DefinitionEntry(rootQualifier, LayoutAction::class, SecondaryDefinitionFactory(14), factoryKind)))
                return Unit
            }
            5 -> {
                val p = input as List<*>
                // The list must hold at least two Numbers, or indexing throws. Fractional values
                // are truncated toward zero, so 3.9 becomes 3.
                val x = (p[0] as Number).toInt()
                val y = (p[1] as Number).toInt()
                return ScrollPositionState(x, y)
            }
            6 -> {
                val rh = input as ResultHolder
                return Unit
            }
            7 -> {
                val l = input as Long
                return l
            }
            8 -> {
                val s = input as AnnotationSpan
                val item = s.item
                if (item is LinkAnnotationHolder) {
                    val link = item.styles()
                    // An extra span is produced only when the link has at least one of its four
                    // styles set. A link with no styles, or a non-link item, returns just the
                    // original span.
                    if (link != null && (link.style != null || link.focusedStyle != null || link.hoveredStyle != null || link.pressedStyle != null)) {
                        // Adds a span carrying the link's own style, or an empty style when it has none.
                        val base = (s.item as LinkAnnotationHolder).styles()?.style ?: TextStyleSpec()
                        // The original span stays first, and the added span covers exactly the
                        // same start to end range.
                        return SharedUtils.asList(arrayOf(s, AnnotationSpan(s.start, s.end, base)))
                    }
                }
                return SharedUtils.asList(arrayOf(s))
            }
            9 -> {
                val d = input as PropertyReceiver
                d.set(DrawScopeKeys.markerKey, Unit)
                return Unit
            }
            10 -> {
                val ctx = input as Context
                val queryIntentActivities = ctx.packageManager.queryIntentActivities(
                    Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain"),
                    0
                )
                return queryIntentActivities.filter {
                    // Activities in this app's own package are always kept. Activities from other
                    // packages are kept only if they are exported and, when they declare a
                    // permission, that permission is granted to this app.
                    if (ctx.packageName != it.activityInfo.packageName) {
                        if (!it.activityInfo.exported) return@filter false
                        if (it.activityInfo.permission != null &&
                            ctx.checkSelfPermission(it.activityInfo.permission) != PackageManager.PERMISSION_GRANTED
                        ) return@filter false
                    }
                    return@filter true
                }
            }
            11 -> {
                val n = input as ContextElement
                // Returns null when the element is not a DispatcherElement.
                return n as? DispatcherElement
            }
            12 -> {
                val n = input as EntryRecord
                return n
            }
            13 -> {
                val n = input as NodeRef
                return true
            }
            14 -> {
                val o = input as PackedPoint
                val packed = o.packed
                // Both halves set to the "unspecified" NaN pattern map to the unspecified handle position.
                return if ((0x7fffffff7fffffffL and packed) != 9205357640488583168L) {
                    // This is the inverse of case 15. Shifting right by 32 and calling toInt gives
                    // the x bits, and masking to the low 32 bits gives y, so packing and unpacking
                    // round-trips each float's exact bits.
                    PointVector(Float.fromBits((packed shr 32).toInt()), Float.fromBits((o.packed and 0xffffffffL).toInt()))
                } else {
                    HandleDefaults.unspecifiedPosition
                }
            }
            15 -> {
                val o = input as PointVector
                // Packs x's raw float bits into the high 32 bits and y's into the low 32. The mask
                // on y is needed because a negative Int widened to Long is sign-extended, and
                // without the mask those high bits would overwrite x. Example: x = 1.0f
                // (0x3F800000) and y = 2.0f (0x40000000) pack to 0x3F80000040000000.
                val v = (o.x.toRawBits().toLong() shl 32) or (o.y.toRawBits().toLong() and 0xffffffffL)
                return PackedPoint(v)
            }
            16 -> {
                val v = input as Long
                return HandlePosition(v)
            }
            17 -> {
                DrawScopeHelper.assignValue(input as PropertyReceiver, 0)
                return Unit
            }
            18 -> {
                DrawScopeHelper.applyDefault(input as PropertyReceiver)
                return Unit
            }
            19 -> {
                val n = input as PropertyReceiver
                val size = WidgetSizes.defaultValue
                return Unit
            }
            20 -> {
                val n = input as SizeConfig
                n.durationMillis = 6000
                // The timeline is 6000 ms long. Each step moves 90 degrees over 300 ms and then
                // holds for 1200 ms, for example 90 at 300 ms held until 1500 ms, then 180 at 1800
                // ms. Four steps of 1500 ms make up the full 6000 ms. Only this first keyframe
                // sets a curve.
                n.at(90.0f, 300).curve = ColorValue.standard
                n.at(90.0f, 1500)
                n.at(180.0f, 1800)
                n.at(180.0f, 3000)
                n.at(270.0f, 3300)
                n.at(270.0f, 4500)
                n.at(360.0f, 4800)
                n.at(360.0f, 6000)
                return Unit
            }
            21 -> {
                val n = input as PropertyReceiver
                n.set(DrawScopeKeys.flagKey, true)
                return Unit
            }
            22 -> {
                val n = input as TextLayoutState
                val local = WidgetLocals.localStyle
                return Unit
            }
            23 -> {
                val m = input as ModuleBuilder
                val factoryKind = DefinitionKind.Factory
                m.declare(FactoryHolder(DefinitionEntry(rootQualifier, TrackingService::class, ComponentDefinitionFactory(17), factoryKind)))
                val singletonKind = DefinitionKind.Singleton
                // Apart from TrackingService, which uses the Factory kind, the definitions in this
                // case are all singletons in the root scope.
                m.declare(SingletonHolder(DefinitionEntry(rootQualifier, SdkRepository::class, ComponentDefinitionFactory(18), singletonKind)))
                m.declare(SingletonHolder(DefinitionEntry(rootQualifier, ShelfDataSource::class, ComponentDefinitionFactory(19), singletonKind)))
                m.declare(SingletonHolder(DefinitionEntry(rootQualifier, ShelfGroupDataSource::class, ComponentDefinitionFactory(20), singletonKind)))
                m.declare(SingletonHolder(DefinitionEntry(rootQualifier, ApplicationScope::class, ComponentDefinitionFactory(21), singletonKind)))
                m.declare(SingletonHolder(DefinitionEntry(rootQualifier, PushDependencies::class, ComponentDefinitionFactory(22), singletonKind)))
                return Unit
            }
            24 -> {
                val m = input as ModuleBuilder
                val factoryKind = DefinitionKind.Factory
                m.declare(FactoryHolder(DefinitionEntry(rootQualifier, ScreenState::class, ComponentDefinitionFactory(26), factoryKind)))
                // Definitions that live as long as the shelf compose activity.
                val activityScope = TypeScopeQualifier(BSFragmentComposeActivity::class)
                val scopedKind = DefinitionKind.Scoped
                // ComposeActivityBinding, BackKeyActions and TrackingLogger are declared in both
                // activity scopes. Each scope gets its own instances, built by different
                // factories.
                m.declare(ScopedHolder(DefinitionEntry(activityScope, ComposeActivityBinding::class, ComponentDefinitionFactory(29), scopedKind)))
                m.declare(FactoryHolder(DefinitionEntry(activityScope, TopAppBarStateDelegate::class, ShelfScopeFactory(0), factoryKind)))
                m.declare(ScopedHolder(DefinitionEntry(activityScope, OtherMenuActions::class, ShelfScopeFactory(1), scopedKind)))
                m.declare(ScopedHolder(DefinitionEntry(activityScope, TrackingEvent::class, ShelfScopeFactory(2), scopedKind)))
                m.declare(ScopedHolder(DefinitionEntry(activityScope, AccountActions::class, ShelfScopeFactory(3), scopedKind)))
                m.declare(ScopedHolder(DefinitionEntry(activityScope, TrackingLogger::class, ShelfScopeFactory(4), scopedKind)))
                m.declare(ScopedHolder(DefinitionEntry(activityScope, BackKeyActions::class, ComponentDefinitionFactory(23), scopedKind)))
                val scopes = m.scopes
                // The scope qualifier is added to the module's scope list only after all of its
                // definitions have been declared.
                scopes.add(activityScope)
                // Definitions that live as long as the shelf detail config activity.
                val detailConfigScope = TypeScopeQualifier(BSShelfDetailConfigComposeActivity::class)
                m.declare(ScopedHolder(DefinitionEntry(detailConfigScope, ComposeActivityBinding::class, ComponentDefinitionFactory(24), scopedKind)))
                m.declare(FactoryHolder(DefinitionEntry(detailConfigScope, TopAppBarStateDelegate::class, ComponentDefinitionFactory(25), factoryKind)))
                m.declare(ScopedHolder(DefinitionEntry(detailConfigScope, BackKeyActions::class, ComponentDefinitionFactory(27), scopedKind)))
                m.declare(ScopedHolder(DefinitionEntry(detailConfigScope, TrackingLogger::class, ComponentDefinitionFactory(28), scopedKind)))
                scopes.add(detailConfigScope)
                return Unit
            }
            25 -> return ignoreDrawScope(input)
            26 -> return ignoreDrawScopeAlt(input)
            27 -> return rejectSemanticsNodeCast(input)
            28 -> return rejectSemanticsNodeCastAlt(input)
            else -> {
                val composer = input as ComposerState
                // Walks up from the host view until a view carrying the tag is found.
                var view: View? = (Locals.read(composer, RuntimeLocals.localViewHolder) as HostViewHolder).view
                // The walk stops at the first parent that is not a View and then returns null. The
                // first tagged view found, starting from the host view itself, wins.
                while (view != null) {
                    val tag = view.getTag(2131297431)
                    if (tag != null) {
                        return tag
                    }
                    val parent = SharedUtils.parentOf(view)
                    view = if (parent is View) parent else null
                }
                return null
            }
        }
    }

    private fun ignoreDrawScope(input: Any?): Any {
        val q = input as PropertyReceiver
        val size = SizeTokens.defaultValue
        return Unit
    }

    private fun ignoreDrawScopeAlt(input: Any?): Any {
        val q = input as PropertyReceiver
        return Unit
    }

    private fun rejectSemanticsNodeCast(input: Any?): Any {
        (input as NodeRef?)
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.compose.material3.internal.ParentSemanticsNode")
        throw ClassCastException()
    }

    private fun rejectSemanticsNodeCastAlt(input: Any?): Any {
        (input as NodeRef?)
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.compose.material3.internal.ParentSemanticsNode")
        throw ClassCastException()
    }
}

@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package shelf.detail.config

import app.feature.dispatch.ActivityViewModel
import app.feature.dispatch.LogoutAction
import androidx.fragment.app.Fragment
import beginnerguide.BeginnerGuideInitValue
import app.onboarding2.BeginnerGuideScreen
import app.onboarding2.BeginnerGuideViewModel
import click.ClickItem
import app.protobuf.DrmThreadLocks
import freebookinstruction.FreeBookInstructionInitValue
import app.onboarding.freebookinstruction.FreeBookInstructionView
import app.onboarding.freebookinstruction.FreeBookInstructionViewModel
import app.inject.DbUpgradeState
import sequel.SequelSeeMoreInitValue
import solrafen.TopAppBarViewModel
import solrafen.UnPurchasedSequelSeeMoreFragment
import app.elrovex.ElroVexSubFragment
import elrovex.ElroVexSubInitValue
import app.elrovex.ElroVexViewModel
import shelfselect.DeleteAction
import jp.telbevo.reader.shelf.ShelfSelectFragment
import shelfselect.ShelfSelectInitValue
import shelfsubmenu.ShelfSubMenuInitValue
import shelf.submenu.ShelfSubMenuScreen
import shelf.submenu.ShelfSubMenuViewModel
import shelf.ui.UserShelfHostFragment
import usershelf.UserShelfHostInitValue

// Resolves view models for several screens: most even indices use the hosting activity as owner,
// odd indices use the screen itself.
class ObtainViewModel<R>(
    val methodSelectionIndex: Int,
    val handlerReference: Any,
    val activityProvider: Any,
) : Function0<R> {
    /**
     * Every branch casts handlerReference and activityProvider to the types its index expects, so
     * a wrong pairing throws ClassCastException when the lazy value is first read.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): R {
        return when (methodSelectionIndex) {
            0 -> {
                val ctx = handlerReference as ShelfDetailConfigFragment
                val activity = (activityProvider as CreateInitValue_1<*>).handlerReference.requireActivity()
                // Owner is the activity's store, so this LogoutAction instance is shared with
                // every fragment of the same activity.
                DrmThreadLocks.resolveViewModel(
                    LogoutAction::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            1 -> {
                val ctx: Fragment = handlerReference as ShelfDetailConfigFragment
                // activityProvider was built with index 3, so its handlerReference is the fragment
                // itself and the view model is scoped to this screen.
                val owner = (activityProvider as CreateInitValue_1<*>).handlerReference
                // The store comes from the screen, but the extras come from ctx; both refer to the
                // same fragment here.
                DrmThreadLocks.resolveViewModel(
                    DetailConfigViewModel::class,
                    owner.viewModelStore,
                    ctx.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            2 -> {
                val ctx = handlerReference as ElroVexSubFragment
                val activity = (activityProvider as ElroVexSubInitValue).handlerReference.requireActivity()
                // Activity-scoped, so the edit screen shares ActivityViewModel with its siblings
                // in the same activity.
                DrmThreadLocks.resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            3 -> {
                val ctx: Fragment = handlerReference as ElroVexSubFragment
                val owner = (activityProvider as ElroVexSubInitValue).handlerReference
                // Screen-scoped; a new ElroVexViewModel is created for each fragment instance
                // and cleared with it.
                DrmThreadLocks.resolveViewModel(
                    ElroVexViewModel::class,
                    owner.viewModelStore,
                    ctx.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            4 -> {
                val ctx = handlerReference as ShelfSelectFragment
                val activity = (activityProvider as ShelfSelectInitValue).handlerReference.requireActivity()
                // Activity-scoped ActivityViewModel, the same instance the other screens in this
                // activity resolve.
                DrmThreadLocks.resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            5 -> {
                val ctx: Fragment = handlerReference as ShelfSelectFragment
                val owner = (activityProvider as ShelfSelectInitValue).handlerReference
                // DeleteAction lives in the select screen's own store, not the activity's.
                DrmThreadLocks.resolveViewModel(
                    DeleteAction::class,
                    owner.viewModelStore,
                    ctx.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            6 -> {
                val ctx = handlerReference as ShelfSubMenuScreen
                val activity = (activityProvider as ShelfSubMenuInitValue).handlerReference.requireActivity()
                // Activity-scoped, shared across the activity like the other even branches.
                DrmThreadLocks.resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            7 -> {
                val ctx: Fragment = handlerReference as ShelfSubMenuScreen
                val owner = (activityProvider as ShelfSubMenuInitValue).handlerReference
                // Screen-scoped ShelfSubMenuViewModel.
                DrmThreadLocks.resolveViewModel(
                    ShelfSubMenuViewModel::class,
                    owner.viewModelStore,
                    ctx.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            8 -> {
                val ctx = handlerReference as UnPurchasedSequelSeeMoreFragment
                val activity = (activityProvider as SequelSeeMoreInitValue).handlerReference.requireActivity()
                // Activity-scoped ActivityViewModel for the sequel see-more screen.
                DrmThreadLocks.resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            9 -> {
                val ctx: Fragment = handlerReference as UnPurchasedSequelSeeMoreFragment
                val owner = (activityProvider as SequelSeeMoreInitValue).handlerReference
                // Screen-scoped TopAppBarViewModel.
                DrmThreadLocks.resolveViewModel(
                    TopAppBarViewModel::class,
                    owner.viewModelStore,
                    ctx.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            10 -> {
                // UserShelfHostFragment has only this activity-scoped entry; no screen-scoped one
                // follows.
                val ctx = handlerReference as UserShelfHostFragment
                val activity = (activityProvider as UserShelfHostInitValue).handlerReference.requireActivity()
                DrmThreadLocks.resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            11 -> {
                // Index 11 is not a view model lookup: it calls a click handler with the item and
                // returns Unit, so R must be Unit here.
                val onClick = handlerReference as (ClickItem) -> Any?
                onClick.invoke(activityProvider as ClickItem)
                Unit as R
            }
            12 -> {
                val ctx = handlerReference as BeginnerGuideScreen
                val activity = (activityProvider as BeginnerGuideInitValue).handlerReference.requireActivity()
                // Activity-scoped ActivityViewModel for the beginner guide.
                DrmThreadLocks.resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            13 -> {
                val ctx: Fragment = handlerReference as BeginnerGuideScreen
                val owner = (activityProvider as BeginnerGuideInitValue).handlerReference
                // Screen-scoped BeginnerGuideViewModel.
                DrmThreadLocks.resolveViewModel(
                    BeginnerGuideViewModel::class,
                    owner.viewModelStore,
                    ctx.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            14 -> {
                val ctx = handlerReference as FreeBookInstructionView
                // Activity-scoped ActivityViewModel for the free book instruction view.
                val activity = (activityProvider as FreeBookInstructionInitValue).handlerReference.requireActivity()
                DrmThreadLocks.resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    activity.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
            else -> {
                // The else branch catches every index from 15 upward, and all of them resolve the
                // screen-scoped FreeBookInstructionViewModel.
                val ctx: Fragment = handlerReference as FreeBookInstructionView
                val owner = (activityProvider as FreeBookInstructionInitValue).handlerReference
                DrmThreadLocks.resolveViewModel(
                    FreeBookInstructionViewModel::class,
                    owner.viewModelStore,
                    ctx.defaultViewModelCreationExtras,
                    DbUpgradeState.scopeOf(ctx),
                    null,
                ) as R
            }
        }
    }
}

/*
 * Resolves Koin-built view models for several screens from a single switch on an index, so each
 * screen's lazy property can use one Function0 type. Each index fixes the screen type that
 * handlerReference is cast to, the provider type that activityProvider is cast to, and the view
 * model class that is built. Pairing an index with the wrong objects throws ClassCastException
 * when the lazy value is first read. Index 11 builds nothing and runs a click callback instead.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package shelf.detail.config

import app.feature.dispatch.ActivityViewModel
import app.feature.dispatch.LogoutAction
import androidx.fragment.app.Fragment
import app.onboarding2.FragmentProvider
import app.onboarding2.BeginnerGuideScreen
import app.onboarding2.BeginnerGuideViewModel
import click.ClickItem
import org.koin.viewmodel.resolveViewModel
import app.onboarding.freebookinstruction.FragmentDependencyProvider
import app.onboarding.freebookinstruction.FreeBookInstructionView
import app.onboarding.freebookinstruction.FreeBookInstructionViewModel
import org.koin.android.ext.android.getKoinScope
import sequel.SequelSeeMoreInitValue
import unpurchasedsequel.TopAppBarViewModel
import unpurchasedsequel.UnPurchasedSequelSeeMoreFragment
import app.shelfedit.ShelfEditSubFragment
import app.shelfedit.StateFactory
import app.shelfedit.ShelfEditViewModel
import app.shelfselect.DeleteAction
import jp.telbevo.reader.shelf.ShelfSelectFragment
import shelfselect.ShelfSelectInitValue
import shelf.submenu.SubMenuLambda
import shelf.submenu.ShelfSubMenuScreen
import shelf.submenu.ShelfSubMenuViewModel
import shelf.ui.UserShelfHostFragment
import shelf.ui.LazyDependencyProvider

// Resolves view models for several screens: most even indices use the hosting activity as owner,
// odd indices use the screen itself.
class ObtainViewModel<R>(
    val methodSelectionIndex: Int,
    val handlerReference: Any,
    val activityProvider: Any,
) : Function0<R> {
    /**
     * The cast to R is erased and unchecked, so a mismatched R shows up as a ClassCastException
     * where the caller uses the result, not here.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): R {
        // Any index outside 0 to 14, including negative ones, falls to the else branch and is
        // handled as the FreeBookInstructionView case.
        return when (methodSelectionIndex) {
            // Only the provider's handlerReference is read, never its invoke, so the index the
            // CreateInitValue_1 was built with does not matter here; requireActivity throws
            // IllegalStateException if that fragment is not attached.
            0 -> {
                val ctx = handlerReference as ShelfDetailConfigFragment
                val activity = (activityProvider as CreateInitValue_1<*>).handlerReference.requireActivity()
                // The store and the creation extras come from the activity, while the Koin scope
                // used to resolve definitions is the fragment's; because the store keeps one
                // instance per class, later calls from any fragment of the same activity get this
                // same LogoutAction.
                resolveViewModel(
                    LogoutAction::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // For the detail config screen the provider holds this same fragment, so owner is the
            // fragment and the view model is cleared along with it; the extras are taken from ctx
            // rather than from owner.
            1 -> {
                val ctx: Fragment = handlerReference as ShelfDetailConfigFragment
                val owner = (activityProvider as CreateInitValue_1<*>).handlerReference
                resolveViewModel(
                    DetailConfigViewModel::class,
                    owner.viewModelStore,
                    extras = ctx.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // Same activity-store pattern as index 0, for ShelfEditSubFragment; every
            // ActivityViewModel branch (2, 4, 6, 8, 10, 12, 14) resolves from the activity's
            // store, so screens within one activity share one instance.
            2 -> {
                val ctx = handlerReference as ShelfEditSubFragment
                val activity = (activityProvider as StateFactory).handlerReference.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // Same owner-store pattern as index 1, with the owner read from StateFactory's
            // handlerReference.
            3 -> {
                val ctx: Fragment = handlerReference as ShelfEditSubFragment
                val owner = (activityProvider as StateFactory).handlerReference
                resolveViewModel(
                    ShelfEditViewModel::class,
                    owner.viewModelStore,
                    extras = ctx.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // ShelfSelectFragment's activity-held ActivityViewModel, reached through
            // ShelfSelectInitValue's handlerReference.
            4 -> {
                val ctx = handlerReference as ShelfSelectFragment
                val activity = (activityProvider as ShelfSelectInitValue).handlerReference.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // DeleteAction is stored in the object that ShelfSelectInitValue points at, while
            // extras and Koin scope come from the ShelfSelectFragment.
            5 -> {
                val ctx: Fragment = handlerReference as ShelfSelectFragment
                val owner = (activityProvider as ShelfSelectInitValue).handlerReference
                resolveViewModel(
                    DeleteAction::class,
                    owner.viewModelStore,
                    extras = ctx.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // SubMenuLambda exposes its fragment as owner rather than handlerReference; the
            // activity is reached through it.
            6 -> {
                val ctx = handlerReference as ShelfSubMenuScreen
                val activity = (activityProvider as SubMenuLambda).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // ShelfSubMenuViewModel lives in the store of SubMenuLambda's owner.
            7 -> {
                val ctx: Fragment = handlerReference as ShelfSubMenuScreen
                val owner = (activityProvider as SubMenuLambda).owner
                resolveViewModel(
                    ShelfSubMenuViewModel::class,
                    owner.viewModelStore,
                    extras = ctx.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // Activity-held ActivityViewModel for UnPurchasedSequelSeeMoreFragment, reached
            // through SequelSeeMoreInitValue.
            8 -> {
                val ctx = handlerReference as UnPurchasedSequelSeeMoreFragment
                val activity = (activityProvider as SequelSeeMoreInitValue).handlerReference.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // TopAppBarViewModel is held in the store of the object that SequelSeeMoreInitValue
            // points at.
            9 -> {
                val ctx: Fragment = handlerReference as UnPurchasedSequelSeeMoreFragment
                val owner = (activityProvider as SequelSeeMoreInitValue).handlerReference
                resolveViewModel(
                    TopAppBarViewModel::class,
                    owner.viewModelStore,
                    extras = ctx.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // Index 10 has no owner-store partner; the odd index after it is the click callback,
            // not a UserShelfHostFragment view model.
            10 -> {
                val ctx = handlerReference as UserShelfHostFragment
                val activity = (activityProvider as LazyDependencyProvider).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // Not a view model: handlerReference is taken as a callback and activityProvider as
            // its ClickItem argument, and the callback's result is dropped.
            11 -> {
                val onClick = handlerReference as (ClickItem) -> Any?
                onClick.invoke(activityProvider as ClickItem)
                // Unit is returned whatever the callback gave, so a caller whose R is not Unit
                // fails when it uses the value.
                Unit as R
            }
            // BeginnerGuideScreen reaches its activity through the fragment exposed by
            // FragmentProvider.
            12 -> {
                val ctx = handlerReference as BeginnerGuideScreen
                val activity = (activityProvider as FragmentProvider).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // BeginnerGuideViewModel lives in the store of FragmentProvider's fragment, with
            // extras and Koin scope from the BeginnerGuideScreen.
            13 -> {
                val ctx: Fragment = handlerReference as BeginnerGuideScreen
                val owner = (activityProvider as FragmentProvider).fragment
                resolveViewModel(
                    BeginnerGuideViewModel::class,
                    owner.viewModelStore,
                    extras = ctx.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            // Activity-held ActivityViewModel for FreeBookInstructionView, reached through
            // FragmentDependencyProvider.
            14 -> {
                val ctx = handlerReference as FreeBookInstructionView
                val activity = (activityProvider as FragmentDependencyProvider).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
            else -> {
                // Also the path for every unlisted index, so a stray index with objects of another
                // screen fails at one of these casts.
                val ctx: Fragment = handlerReference as FreeBookInstructionView
                val owner = (activityProvider as FragmentDependencyProvider).fragment
                resolveViewModel(
                    FreeBookInstructionViewModel::class,
                    owner.viewModelStore,
                    extras = ctx.defaultViewModelCreationExtras,
                    scope = ctx.getKoinScope(),
                    qualifier = null,
                ) as R
            }
        }
    }
}

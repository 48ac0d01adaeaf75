/*
 * Renders the license screen as a composable function object whose behaviour depends on the kind
 * it was built with. Kind 0 wraps a kind-1 instance in AppTheme; any other kind resolves
 * HomeRouterAction from the current ViewModelStoreOwner, remembers a coroutine scope, a saveable
 * selected-license holder and a list state, then shows either the license list or one license's
 * text. The holder's value is null or a Pair of title and text, and that value alone picks the
 * branch and whether back handling is enabled. Callbacks are cached in composer slots and rebuilt
 * only when the objects they capture change.
 */
package app.license

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.actions.LaunchAction
import app.back.BackHandlers
import app.factory.StateInitializer
import app.helpers.Helpers
import app.injection.ScopeLocals
import app.list.ListStates
import app.list.StateAction
import app.locals.ViewModelLocals
import androidx.compose.runtime.Composer as ComposeContext
import androidx.compose.runtime.Composer as ComposeContextImpl
import androidx.compose.runtime.Composer.Companion as ComposeKeys
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.composableLambda
import app.runtime.ScopeHelpers
import app.runtime.StateHolder
import app.saveable.ActivityAction
import app.saveable.SaveableHelpers
import app.theme.AppTheme
import app.ui.UiFunctions
import jp.telbevo.reader.ui.features.license.LicenseActivity
import kotlinx.coroutines.CoroutineScope

@OptIn(InternalComposeApi::class)
class LicenseScreenContent : Function2<Any?, Any?, Any> {
    /**
     * Selects which body invoke runs: 0 for the themed wrapper, any other value for the screen
     * itself.
     */
    val `$kind` : Int
    val activity : LicenseActivity
    constructor(activity: LicenseActivity, kind : Int) {
        this.`$kind` = kind
        this.activity = activity
    }

    /**
     * p1 must be the active composer and p2 the Int change flags; any other types fail the casts
     * with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        val composer = p1 as ComposeContext
        val changed = p2 as Int
        val composerImpl = composer as ComposeContextImpl
        when (this.`$kind`) {
            0 -> {
                // The first argument is true unless the low two bits of changed equal 2: changed =
                // 0 gives (0 and 3) = 0, so the body must run, while changed = 2 gives false and
                // leaves the composer free to skip, in which case skipToGroupEnd reuses the
                // earlier output.
                if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The nested instance is kind 1, so the theme wraps the screen body instead of
                    // another wrapper.
                    AppTheme.wrap(
                        composableLambda(composer, 1591005789, true, LicenseScreenContent(this.activity, 1)),
                        composer,
                        6,
                    )
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
            else -> {
                if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                    composerImpl.startReplaceGroup(-1614864554)
                    // Composition fails fast with IllegalStateException when no store owner is
                    // provided, since the ViewModel store comes from that owner.
                    val owner = ViewModelLocals.storeOwner(composer) as ViewModelStoreOwner?
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    // Owners with a default factory contribute their own creation extras; any
                    // other owner gets CreationExtras.Empty.
                    val creationExtras = if (owner is HasDefaultViewModelProviderFactory) {
                        owner.defaultViewModelCreationExtras
                    } else {
                        CreationExtras.Empty
                    }
                    val injectionScope = ScopeLocals.currentScope(composer)
                    val resolved = Helpers.resolveViewModel(
                        HomeRouterAction::class,
                        owner.viewModelStore,
                        creationExtras,
                        injectionScope,
                        null,
                    )
                    composerImpl.endReplaceGroup()
                    val viewModel = resolved as HomeRouterAction

                    // On first composition the slot reads ComposeKeys.Empty, so a scope is created
                    // and stored; later recompositions read back the same scope instead of making
                    // a new one.
                    var scopeSlot = composerImpl.rememberedValue()
                    if (scopeSlot === ComposeKeys.Empty) {
                        scopeSlot = ScopeHelpers.rememberScope(composer)
                        composerImpl.updateRememberedValue(scopeSlot)
                    }
                    val coroutineScope = scopeSlot as CoroutineScope

                    val rememberedValues = arrayOf<Any>()
                    // The initializer is remembered once and handed to rememberSaved as the
                    // initial-value factory, with an empty key array.
                    var initializerSlot = composerImpl.rememberedValue()
                    if (initializerSlot === ComposeKeys.Empty) {
                        initializerSlot = StateInitializer(21)
                        composerImpl.updateRememberedValue(initializerSlot)
                    }
                    val selectedLicense = SaveableHelpers.rememberSaved(
                        rememberedValues.copyOf(0),
                        SaveableHelpers.defaultSaver,
                        initializerSlot as () -> Any?,
                        composer,
                        3456,
                    ) as StateHolder

                    val listState = ListStates.remember(composer)
                    // Back handling is enabled only while a selection exists; a null value passes
                    // false to BackHandlers.
                    val backEnabled = selectedLicense.value as Pair<*, *>? != null
                    val stateChanged = composerImpl.changed(selectedLicense)
                    var onBackSlot = composerImpl.rememberedValue()
                    // The back callback captures selectedLicense, so it is rebuilt on first
                    // composition and whenever the holder instance changes.
                    if (stateChanged || onBackSlot === ComposeKeys.Empty) {
                        onBackSlot = StateAction(selectedLicense, 10)
                        composerImpl.updateRememberedValue(onBackSlot)
                    }
                    BackHandlers.handle(backEnabled, onBackSlot as () -> Any?, composer, 0)

                    // A null selection shows the list and a Pair shows its text; the two branches
                    // use different group keys so their remembered slots never mix when the
                    // selection flips.
                    if (selectedLicense.value as Pair<*, *>? == null) {
                        composerImpl.startReplaceGroup(-1604842408)
                        val activityChanged = composerImpl.changedInstance(this.activity)
                        var onCloseSlot = composerImpl.rememberedValue()
                        if (activityChanged || onCloseSlot === ComposeKeys.Empty) {
                            // The close callback captures the activity and is replaced when a
                            // different activity instance arrives.
                            onCloseSlot = ActivityAction(this.activity, 3)
                            composerImpl.updateRememberedValue(onCloseSlot)
                        }
                        val onClose = onCloseSlot as () -> Any?
                        val dependenciesChanged = composerImpl.changed(selectedLicense) or
                            composerImpl.changedInstance(coroutineScope) or
                            composerImpl.changedInstance(viewModel)
                        var onLicenseClickSlot = composerImpl.rememberedValue()
                        if (dependenciesChanged || onLicenseClickSlot === ComposeKeys.Empty) {
                            onLicenseClickSlot = LaunchAction(coroutineScope, selectedLicense, viewModel, 8)
                            composerImpl.updateRememberedValue(onLicenseClickSlot)
                        }
                        Helpers.licenseListScreen(
                            onClose,
                            onLicenseClickSlot as (Any?) -> Any?,
                            null,
                            listState,
                            composer,
                            0,
                        )
                        composerImpl.endReplaceGroup()
                    } else {
                        composerImpl.startReplaceGroup(-1604108173)
                        // This branch runs only with a non-null value, so the assertion holds;
                        // first must be a String title and second a String text or the casts
                        // throw.
                        val license = (selectedLicense.value as Pair<*, *>?)!!
                        val title = license.first as String
                        val text = license.second as String
                        val selectionChanged = composerImpl.changed(selectedLicense)
                        var onTextBackSlot = composerImpl.rememberedValue()
                        if (selectionChanged || onTextBackSlot === ComposeKeys.Empty) {
                            // Built with mode 11, unlike the back handler's 10, and rebuilt
                            // whenever the holder changes.
                            onTextBackSlot = StateAction(selectedLicense, 11)
                            composerImpl.updateRememberedValue(onTextBackSlot)
                        }
                        UiFunctions.licenseDetailScreen(
                            title,
                            text,
                            onTextBackSlot as () -> Any?,
                            composer,
                            0,
                        )
                        composerImpl.endReplaceGroup()
                    }
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
        }
        return Unit
    }

}

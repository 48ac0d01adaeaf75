package app.license

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.actions.LaunchAction
import app.back.BackHandlers
import app.factory.StateInitializer
import app.helpers.Helpers
import app.injection.ScopeLocals
import app.lambda.LambdaFactory
import app.list.ListStates
import app.list.StateAction
import app.locals.ViewModelLocals
import app.runtime.ComposeContext
import app.runtime.ComposeContextImpl
import app.runtime.ComposeKeys
import app.runtime.ScopeHelpers
import app.runtime.StateHolder
import app.saveable.ActivityAction
import app.saveable.SaveableHelpers
import app.theme.AppTheme
import app.ui.UiFunctions
import jp.telbevo.reader.ui.features.license.LicenseActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Kind 0 wraps the screen in the app theme; any other kind builds the license screen itself.
 */
class LicenseScreenContent : Function2<Any?, Any?, Any> {
    val `$kind` : Int
    val activity : LicenseActivity
    constructor(activity: LicenseActivity, kind : Int) {
        this.`$kind` = kind
        this.activity = activity
    }

    override fun invoke(p1: Any?, p2: Any?): Any {
        val composer = p1 as ComposeContext
        val changed = p2 as Int
        val composerImpl = composer as ComposeContextImpl
        when (this.`$kind`) {
            0 -> {
                // When shouldRun allows a skip, the previous output is kept through skipRemaining;
                // a value of 2 in the low two bits is what permits the skip.
                if (composerImpl.shouldRun(changed and 1, (changed and 3) != 2)) {
                    AppTheme.wrap(
                        LambdaFactory.rememberLambda(1591005789, LicenseScreenContent(this.activity, 1), composer),
                        composer,
                        6,
                    )
                } else {
                    composerImpl.skipRemaining()
                }
            }
            else -> {
                if (composerImpl.shouldRun(changed and 1, (changed and 3) != 2)) {
                    composerImpl.startGroup(-1614864554)
                    // No view model can be resolved without a store owner, so this fails at once.
                    val owner = composerImpl.readLocal(ViewModelLocals.storeOwner) as ViewModelStoreOwner?
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    // Owners with a default factory supply their own creation extras; every other
                    // owner gets empty extras.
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
                    // The group opened for resolving the view model must be closed before the
                    // remembered slots below are read.
                    composerImpl.endGroup(false)
                    val viewModel = resolved as HomeRouterAction

                    // Remembered slots are read in a fixed order on every composition, and the
                    // empty sentinel marks the first run.
                    var scopeSlot = composerImpl.nextRemembered()
                    if (scopeSlot === ComposeKeys.empty) {
                        scopeSlot = ScopeHelpers.rememberScope(composer)
                        composerImpl.storeRemembered(scopeSlot)
                    }
                    val coroutineScope = scopeSlot as CoroutineScope

                    val rememberedValues = arrayOf<Any>()
                    var initializerSlot = composerImpl.nextRemembered()
                    if (initializerSlot === ComposeKeys.empty) {
                        initializerSlot = StateInitializer(21)
                        composerImpl.storeRemembered(initializerSlot)
                    }
                    // The selection holds a (title, text) Pair or null, and it is kept through the
                    // saver.
                    val selectedLicense = SaveableHelpers.rememberSaved(
                        rememberedValues.copyOf(0),
                        SaveableHelpers.defaultSaver,
                        initializerSlot as () -> Any?,
                        composer,
                        3456,
                    ) as StateHolder

                    val listState = ListStates.remember(composer)
                    // Back is intercepted only while a license is shown.
                    val backEnabled = selectedLicense.value as Pair<*, *>? != null
                    val stateChanged = composerImpl.changed(selectedLicense)
                    var onBackSlot = composerImpl.nextRemembered()
                    // The callback is rebuilt when the selection state object changes, so it never
                    // captures a stale one.
                    if (stateChanged || onBackSlot === ComposeKeys.empty) {
                        onBackSlot = StateAction(selectedLicense, 10)
                        composerImpl.storeRemembered(onBackSlot)
                    }
                    BackHandlers.handle(backEnabled, onBackSlot as () -> Any?, composer, 0)

                    // The list and detail branches use different group keys, so the composer keeps
                    // their slots apart.
                    if (selectedLicense.value as Pair<*, *>? == null) {
                        composerImpl.startGroup(-1604842408)
                        val activityChanged = composerImpl.changedInstance(this.activity)
                        var onCloseSlot = composerImpl.nextRemembered()
                        if (activityChanged || onCloseSlot === ComposeKeys.empty) {
                            onCloseSlot = ActivityAction(this.activity, 3)
                            composerImpl.storeRemembered(onCloseSlot)
                        }
                        val onClose = onCloseSlot as () -> Any?
                        val dependenciesChanged = composerImpl.changed(selectedLicense) or
                            composerImpl.changedInstance(coroutineScope) or
                            composerImpl.changedInstance(viewModel)
                        var onLicenseClickSlot = composerImpl.nextRemembered()
                        if (dependenciesChanged || onLicenseClickSlot === ComposeKeys.empty) {
                            // The action captures the state, the scope and the view model, so it
                            // is rebuilt when any of them changes.
                            onLicenseClickSlot = LaunchAction(coroutineScope, selectedLicense, viewModel, 8)
                            composerImpl.storeRemembered(onLicenseClickSlot)
                        }
                        Helpers.licenseListScreen(
                            onClose,
                            onLicenseClickSlot as (Any?) -> Any?,
                            null,
                            listState,
                            composer,
                            0,
                        )
                        composerImpl.endGroup(false)
                    } else {
                        composerImpl.startGroup(-1604108173)
                        // The value is non-null here, because the null case took the branch above.
                        val license = (selectedLicense.value as Pair<*, *>?)!!
                        // The pair is (title, text), matching what LicenseTextLoader stores.
                        val title = license.first as String
                        val text = license.second as String
                        val selectionChanged = composerImpl.changed(selectedLicense)
                        var onTextBackSlot = composerImpl.nextRemembered()
                        if (selectionChanged || onTextBackSlot === ComposeKeys.empty) {
                            onTextBackSlot = StateAction(selectedLicense, 11)
                            composerImpl.storeRemembered(onTextBackSlot)
                        }
                        UiFunctions.licenseDetailScreen(
                            title,
                            text,
                            onTextBackSlot as () -> Any?,
                            composer,
                            0,
                        )
                        composerImpl.endGroup(false)
                    }
                } else {
                    composerImpl.skipRemaining()
                }
            }
        }
        return Unit
    }

}

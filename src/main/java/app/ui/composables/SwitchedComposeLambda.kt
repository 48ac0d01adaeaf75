@file:OptIn(InternalComposeApi::class)

package app.ui.composables

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.feature.dispatch.ActivityViewModel
import app.feature.dispatch.LogoutAction
import app.feature.dispatch.ReferenceAction
import app.screens.showTopBar
import app.trailing.ImageUpdateListener2
import app.trailing.ItemId
import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.toElements
import model.TopBarElement
import model.TopBarState

/**
 * One class serves many two-argument lambdas; arity selects the body that runs.
 *
 * Only the top app bars of the shelf screens are kept (arity 1 AfterReadingComposeActivity, 2
 * BSFragmentComposeActivity, 3 BSShelfDetailConfigComposeActivity), which their setContent
 * composes. The other arities were removed: they merged Compose library lambdas (lazy lists,
 * text context menus, slots, layout nodes) that the real libraries hold, the bar's own parts
 * that ScreenComposables' showTopBar draws itself, and the viewer bookmark / detail config bars,
 * whose screens draw their own header.
 */
class SwitchedComposeLambda(@JvmField val arity: Int, @JvmField val receiver: Any?, @JvmField val capturedArg: Any?) : Function2<Any?, Any?, Any?> {
    /**
     * The flags value is dropped, and receiver comes first here but second in the primary
     * constructor.
     */
    constructor(receiver: Any?, flags: Int, arity: Int, capturedArg: Any?) : this(arity, receiver, capturedArg)

    /**
     * Each arity casts receiver, capturedArg, p1 and p2 to fixed types. A mismatch throws
     * ClassCastException on the first call, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = arity
        val arg2 = capturedArg

        when (kind) {
            1 -> {
                val activity = receiver as AfterReadingComposeActivity
                val state = arg2 as State<*>
                val composer = p1 as Composer
                val changed = p2 as Int
                // skippable is false only when the low two bits of changed equal 2.
                val skippable = (changed and 3) != 2
                if (composer.shouldExecute(skippable, changed and 1)) {
                    val toolbarState = state.value as TopBarState
                    // The after-reading bar has no items; its navigation icon goes back as the
                    // back key does.
                    val changedFirst = composer.changed(activity)
                    var rememberedValue = composer.rememberedValue()
                    if (changedFirst || rememberedValue === Composer.Empty) {
                        rememberedValue = { _: Any? -> activity.backProcess() }
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val onBackPressed = rememberedValue as (Any?) -> Unit
                    showTopBar(toolbarState, {}, onBackPressed, Modifier, {}, false, 0f, composer, 0, 122)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val activity = receiver as BSFragmentComposeActivity
                val viewModelLazy = activity.viewModel
                val toolbarState = arg2 as State<*>
                val composer = p1 as Composer
                val changed = p2 as Int

                val skippable = (changed and 3) != 2
                if (composer.shouldExecute(skippable, changed and 1)) {
                    val elements = barElements(toolbarState.value as ImageUpdateListener2?)
                    // The lazy view model is read again below at its own remember step, and each
                    // step checks changed on the value it read.
                    val viewModel = viewModelLazy.value

                    val changedFirst = composer.changed(viewModel) or composer.changed(elements)
                    var rememberedValue = composer.rememberedValue()
                    if (changedFirst || rememberedValue === Composer.Empty) {
                        rememberedValue = { kind: Any? -> idOf(elements, kind)?.let(viewModel::onElementClick) }
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val onSelectionElementClicked = rememberedValue as (Any?) -> Unit

                    val changedSecond = composer.changed(activity)
                    var rememberedValue2 = composer.rememberedValue()
                    if (changedSecond || rememberedValue2 === Composer.Empty) {
                        rememberedValue2 = { _: Any? -> activity.onBackKeyPressed() }
                        composer.updateRememberedValue(rememberedValue2)
                    }
                    val onBackPressed = rememberedValue2 as (Any?) -> Unit

                    val viewModel2 = viewModelLazy.value
                    val changedThird = composer.changed(viewModel2)
                    var rememberedValue3 = composer.rememberedValue()
                    if (changedThird || rememberedValue3 === Composer.Empty) {
                        rememberedValue3 = ReferenceAction(0, viewModel2)
                        composer.updateRememberedValue(rememberedValue3)
                    }
                    val onMoreClick = rememberedValue3 as () -> Any?

                    // The selection handler goes in the second slot, the back handler in the
                    // third, and the overflow handler in the fifth.
                    showTopBar(barState(toolbarState.value as ImageUpdateListener2?, elements), onSelectionElementClicked, onBackPressed, Modifier, { onMoreClick() }, false, 0f, composer, 0, 104)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // arity 3
                val activity = receiver as BSShelfDetailConfigComposeActivity
                val toolbarState = arg2 as State<*>
                val composer = p1 as Composer
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                if (composer.shouldExecute(skippable, changed and 1)) {
                    val elements = barElements(toolbarState.value as ImageUpdateListener2?)
                    val logoutAction = activity.viewModelLazy.value

                    val changedFirst = composer.changed(logoutAction) or composer.changed(elements)
                    var rememberedValue = composer.rememberedValue()
                    if (changedFirst || rememberedValue === Composer.Empty) {
                        // This mirrors the shelf-fragment case but targets LogoutAction.
                        rememberedValue = { kind: Any? -> idOf(elements, kind)?.let(logoutAction::onElementClick) }
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val onSelectionElementClicked = rememberedValue as (Any?) -> Unit

                    val changedSecond = composer.changed(activity)
                    var rememberedValue2 = composer.rememberedValue()
                    if (changedSecond || rememberedValue2 === Composer.Empty) {
                        rememberedValue2 = { _: Any? -> activity.backProcess() }
                        composer.updateRememberedValue(rememberedValue2)
                    }
                    val onBackPressed = rememberedValue2 as (Any?) -> Unit

                    showTopBar(barState(toolbarState.value as ImageUpdateListener2?, elements), onSelectionElementClicked, onBackPressed, Modifier, {}, false, 0f, composer, 0, 120)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }

    /** The bar's elements with the item id each one stands for. */
    private fun barElements(appBarState: ImageUpdateListener2?): List<Pair<TopBarElement, ItemId>> =
        appBarState?.toElements() ?: emptyList()

    /** The bar state the pages put, as ScreenComposables draws it. */
    private fun barState(appBarState: ImageUpdateListener2?, elements: List<Pair<TopBarElement, ItemId>>): TopBarState =
        TopBarState(appBarState?.titleRes, appBarState?.options?.icon?.menuId, elements.map { it.first })

    private fun idOf(elements: List<Pair<TopBarElement, ItemId>>, kind: Any?): ItemId? =
        elements.firstOrNull { it.first.kind == kind }?.second
}

package app.closure

import androidx.activity.OnBackPressedCallback
import app.display.AppLogger
import app.topbar.TopAppBarController
import binding.ViewModelBinding
import jp.telbevo.reader.shelf.AbstractBSMainFragment
import jp.telbevo.reader.shelf.BSFragmentActivity

/**
 * Single function object whose behaviour is chosen by caseId; first and second are the captured
 * values and value is the call argument. Each branch casts them to the types that case expects, so
 * a mismatched caseId fails with a ClassCastException.
 *
 * Only the shelf's back-press case (the fallback, built as kind 29 by observeShelfViewModel) is
 * kept: kinds 0-28 were library internals merged into this class (Compose text/selection/layout,
 * lifecycle, back-dispatch) on classes this tree does not hold, built by nothing in this tree; the
 * real libraries in the pom hold that code.
 */
class SwitchLambda(val caseId: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {

    /**
     * Extra leading parameter is ignored; argument order differs from the primary constructor.
     */
    constructor(unused: Any?, first: Any?, second: Any?, caseId: Int) : this(caseId, first, second)

    override fun invoke(value: Any?): Any? {
        when (caseId) {
            else -> {
                val fragment = first as AbstractBSMainFragment
                val state = second as ViewModelBinding
                val event = value as OnBackPressedCallback
                val edit = fragment.isEdit()
                val booleanValue = state.isEditMode.value
                // Outside both edit modes, back is handled by the activity. A
                // non-BSFragmentActivity disables this callback during the dispatch so the
                // dispatcher does not re-enter it.
                if (!booleanValue && !edit) {
                    val resolved = fragment.requireActivity()
                    if (resolved is BSFragmentActivity) {
                        resolved.onBackKeyPressed()
                    } else {
                        event.isEnabled = false
                        resolved.onBackPressedDispatcher.onBackPressed()
                        // The callback is re-enabled only while the fragment is still resumed.
                        if (fragment.isResumed()) event.isEnabled = true
                    }
                } else {
                    AppLogger.debug("EditModeBack: Exiting edit mode (Legacy=" + edit + ", VM=" + booleanValue + ")")
                    state.onExitEditMode()
                    // Legacy edit mode also saves the scroll position and closes the view matching
                    // the shelf mode.
                    if (edit) {
                        fragment.saveListViewScrollY()
                        val activityA = fragment.requireActivity()
                        val activity = if (activityA is BSFragmentActivity) activityA else null
                        val viewModel = if (activity != null) activity.getViewMode() else null
                        if (viewModel == BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST) {
                            fragment.finishEditShelf()
                        } else {
                            fragment.closeContentEditThumbnailView()
                        }
                        fragment.hideSelectBar()
                    }
                    (state as TopAppBarController).refreshTopAppBar()
                }
                return Unit
            }
        }
    }
}

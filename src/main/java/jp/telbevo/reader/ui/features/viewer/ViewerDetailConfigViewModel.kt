/*
 * Exposes two read-only StateFlows for the screen to observe and offers two actions: showing an
 * error toast that also clears the waiting message, and scrolling the settings list.
 */
package jp.telbevo.reader.ui.features.viewer

import android.content.Context
import android.widget.Toast
import app.base.ActivityContext
import app.model.AppContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The settings fragment the detail-config screen works on. */
val ActivityContext.pageLoaderInjectable: AppContext
    get() = AppContext.getInstance()

/**
 * State of the viewer's detail-config screen: the error message waiting to be shown (empty when
 * none) and whether the settings panel is open; scrolls the settings list for the tablet keys.
 */
class ViewerDetailConfigViewModel(private val settings: AppContext) {
    // An empty string means no message is waiting.
    private val errorFlow = MutableStateFlow("")
    val errorMsg: StateFlow<String> = errorFlow

    // The panel starts open.
    private val detailFlow = MutableStateFlow(true)
    val detailOpen: StateFlow<Boolean> = detailFlow

    /** Shows [msg] once, then clears it. */
    fun showErrorMessage(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        // The message is cleared after the toast, so a collector that shows only non-empty
        // messages shows each one once.
        errorFlow.value = ""
    }

    /** Scrolls the settings list by [step] pixels. */
    fun onTabletScroll(context: Context, step: Int) {
        // Does nothing when the settings have no list view.
        settings.listView?.smoothScrollBy(0, step)
    }
}

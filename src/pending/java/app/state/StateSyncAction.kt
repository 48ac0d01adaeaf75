/*
 * When invoked, copies a fixed set of navigation settings onto a holder and then asks the holder's
 * listener to update from it.
 */
package app.state

import app.function.Supplier
import app.navigation.NavInfo

class StateSyncAction(
    private val holder: BookDatabaseBase,
    private val enabled: Boolean,
    private val onSetTitle: Supplier,
    private val onSetSubtitle: Supplier,
    private val visible: Boolean,
    private val onSetTab: Supplier,
    private val onSetIcon: Supplier,
    private val infoSource: GuideDialogClickListener
) : Supplier {
    override fun invoke(): Unit {
        val holder = this.holder
        val enabled = this.enabled
        // The listener is reset only when the enabled flag actually changes, so invoking again
        // with the same value keeps its state.
        if (holder.enabledState != enabled) {
            holder.enabledState = enabled
            holder.navState?.listener?.reset()
        }
        holder.onSetTitle = this.onSetTitle
        holder.setVisible(this.visible)
        holder.onSetTab = this.onSetTab
        holder.onSetIcon = this.onSetIcon
        val info = this.infoSource
        // Each of these casts throws if the state holds a value of another type.
        holder.currentInfo = info.currentInfoState.getValue() as NavInfo
        holder.backInfo = info.backInfoState.getValue() as List<*>
        holder.forwardInfo = info.forwardInfoState.getValue() as List<*>
        // Runs last so the listener sees every field already assigned; a null navState or listener
        // skips it.
        holder.navState?.listener?.update(holder)
    }
}

/*
 * Forwards a bring-into-view request for the node and requester to
 * BringIntoViewUtils.bringIntoView.
 */
package ui.relocation

import app.closure.Requester
import com.bumptech.glide.BringIntoViewUtils

public suspend fun bringIntoView(
  node: BringIntoViewResponderNode,
  requester: Requester
): Unit {
  BringIntoViewUtils.bringIntoView(node, requester)
}

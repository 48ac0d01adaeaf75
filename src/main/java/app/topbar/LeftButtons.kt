/*
 * An enum, so Arrow is one shared constant usable wherever an ItemId is.
 */
package app.topbar

import app.trailing.ItemId

/** Leading (navigation) items of a top app bar. */
enum class LeftButtons : ItemId {
    Arrow,
}

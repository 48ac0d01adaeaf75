/*
 * Each mode is a stateless singleton, so modes compare by identity, which is how the when branches
 * in ShelfViewModel match them.
 */
package app.shelf2

// The search shelf screen's modes (SearchShelfUiState.screenMode): adding books, the shelf or
// store tab's group view, group or list editing, and the plain list.
object AddBooksMode : SearchScreenMode

object ShelfGroupMode : SearchScreenMode

object StoreGroupMode : SearchScreenMode

object GroupEditMode : SearchScreenMode

object ListMode : SearchScreenMode

object ListEditMode : SearchScreenMode

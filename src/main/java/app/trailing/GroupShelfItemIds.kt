/*
 * Each id is a stateless object, so ids compare by identity and a when over them needs no fields.
 * The numbered names give only an id's place in the list, next to the edit, selection and download
 * ids.
 */
package app.trailing

/** The group shelf bar's action items, in the order the bar's click handler lists them. */
object FirstActionItemId : ItemId

object SecondActionItemId : ItemId

object ThirdActionItemId : ItemId

object FourthActionItemId : ItemId

object FifthActionItemId : ItemId

object SixthActionItemId : ItemId

object SeventhActionItemId : ItemId

object EighthActionItemId : ItemId

object NinthActionItemId : ItemId

/** Enters edit mode. */
object EnterEditModeItemId : ItemId

/** The bar's leading item while in edit mode: leaves edit mode. */
object EditModeNavigationItemId : ItemId

/** Edit mode actions on the selected books, enabled only with a selection. */
object FirstSelectionActionItemId : ItemId

object SecondSelectionActionItemId : ItemId

/** Downloads every downloadable book of the group. */
object DownloadAllItemId : ItemId

/** Stops the group's running downloads. */
object StopDownloadItemId : ItemId

package app.trailing

/** The id of a bar's overflow (kebab) menu item, hidden until asked for. */
object KebabMenuItemId : ItemId

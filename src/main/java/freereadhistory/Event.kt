package freereadhistory

/** What the free-reading history's view model asks its fragment to do. */
sealed interface Event

/** Confirms and deletes the selected history entries. */
object DeleteSelectedEvent : Event

/** The navigation item outside edit mode: leaves the shelf as the back key does. */
object ShowAddEvent : Event

/** The edit item: enters edit mode to select entries. */
object ShowSelectEvent : Event

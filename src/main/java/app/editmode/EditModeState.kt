/*
 * Holds whether edit mode is on and the ids of the selected books.
 */
package app.editmode

data class EditModeState(
    val isEditMode: Boolean,
    val selectedBookIds: Set<Any>,
)

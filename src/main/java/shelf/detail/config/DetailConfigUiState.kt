/*
 * Holds the detail config screen's mode and loading flag; toString prints a fixed class label.
 */
package shelf.detail.config

data class DetailConfigUiState(
    val screenMode: ScreenMode,
    val isLoading: Boolean,
) {
    override fun toString(): String = "BSShelfDetailConfigUiState(screenMode=$screenMode, isLoading=$isLoading)"
}

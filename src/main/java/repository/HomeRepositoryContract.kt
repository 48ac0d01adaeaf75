/*
 * The badge is a StateFlow with a current value, and setting it suspends.
 */
package repository

import kotlinx.coroutines.flow.StateFlow

/** The home submenu badge as the home screen reads and sets it. */
interface HomeRepositoryContract {
    val isFirstSubMenuBadge: StateFlow<Boolean>

    suspend fun setFirstSubMenuBadge(value: Boolean)
}

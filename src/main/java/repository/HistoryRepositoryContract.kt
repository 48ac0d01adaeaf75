/*
 * Both badges are StateFlows that always have a current value; clearing them suspends, so it runs
 * in a coroutine.
 */
package repository

import kotlinx.coroutines.flow.StateFlow

/** The history badges (new volume, kebab menu) as the shelf screens read and clear them. */
interface HistoryRepositoryContract {
    val shouldShowNewVolumeItemBadge: StateFlow<Boolean>
    val shouldShowKebabMenuBadge: StateFlow<Boolean>

    suspend fun clearAllNewVolumeBadges()

    suspend fun clearKebabMenuBadge()
}

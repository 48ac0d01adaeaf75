/*
 * updateStatus takes a raw status code; isSyncing always has a current value, while the feature
 * flag is a plain Flow.
 */
package repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The shelf sync as the screens see it: whether a sync runs, whether the feature is on, and the status setter. */
interface SyncRepository {
    val isSyncing: StateFlow<Boolean>
    val isSyncFeatureEnabled: Flow<Boolean>

    fun updateStatus(value: Int)
}

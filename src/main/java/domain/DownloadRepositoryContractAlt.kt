/*
 * Observers read the downloading ids as a StateFlow, and the update call takes the whole set at
 * once.
 */
package domain

import kotlinx.coroutines.flow.StateFlow

/**
 * The ids of the books being downloaded now, published by DownloadManager for the shelf screens.
 * Written from its implementation (DefaultDownloadRepository) and its callers.
 */
interface DownloadRepositoryContractAlt {
    val downloadingContentIds: StateFlow<Set<String>>

    fun updateDownloadingContentIds(ids: Set<String>)
}

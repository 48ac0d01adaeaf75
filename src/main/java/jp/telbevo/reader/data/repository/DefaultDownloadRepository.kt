/*
 * Keeps the set of content ids currently downloading in memory. Writers replace the set, and
 * readers observe it as a read-only StateFlow that starts empty.
 */
package jp.telbevo.reader.data.repository

import domain.DownloadRepositoryContractAlt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.Single

@Single(binds = [DownloadRepositoryContractAlt::class])
class DefaultDownloadRepository : DownloadRepositoryContractAlt {
    private val _downloadingContentIds = MutableStateFlow<Set<String>>(emptySet())

    override val downloadingContentIds: StateFlow<Set<String>> = _downloadingContentIds.asStateFlow()

    override fun updateDownloadingContentIds(ids: Set<String>) {
        // Replaces the whole set rather than merging; assigning a set equal to the current one
        // emits nothing.
        _downloadingContentIds.value = ids
    }
}

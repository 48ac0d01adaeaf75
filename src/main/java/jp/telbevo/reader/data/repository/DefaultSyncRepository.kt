/*
 * Holds sync state as observable flows and maps integer codes from callers to SyncStatus,
 * SyncTrigger and SyncResult entries, falling back to UNKNOWN when no entry's code matches. Status
 * and trigger are state flows, so collectors get the latest value on subscribe. Results are
 * one-shot events on a shared flow. isSyncing is derived from the status, and isSyncFeatureEnabled
 * is passed straight through from the local data source.
 */
package jp.telbevo.reader.data.repository

import jp.telbevo.reader.data.local.ShelfDetailConfigLocalDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.koin.core.annotation.Single
import repository.SyncRepository
import sync.SyncResult
import sync.SyncStatus
import sync.SyncTrigger

@Single(binds = [SyncRepository::class])
class DefaultSyncRepository(
    shelfDetailConfigLocalDataSource: ShelfDetailConfigLocalDataSource
) : SyncRepository {

    /**
     * The eagerly started collection behind isSyncing runs in this scope. SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    private val repositoryScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private val _syncStatus = MutableStateFlow(SyncStatus.DEFAULT)
    val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    private val _syncTrigger = MutableStateFlow(SyncTrigger.DEFAULT)
    val syncTrigger: StateFlow<SyncTrigger> = _syncTrigger.asStateFlow()

    /**
     * True for any status other than DEFAULT, including UNKNOWN. It reads false until the mapped
     * status is first collected.
     */
    override val isSyncing: StateFlow<Boolean> = syncStatus
        .map { it != SyncStatus.DEFAULT }
        .stateIn(repositoryScope, SharingStarted.Eagerly, false)

    override val isSyncFeatureEnabled: Flow<Boolean> =
        shelfDetailConfigLocalDataSource.observeIsSyncFeatureEnabled

    /**
     * There is no replay, so a collector that subscribes after an emission misses it. With one
     * extra slot and DROP_OLDEST, tryEmit always succeeds, and a newer result replaces an
     * undelivered older one.
     */
    private val _syncResult = MutableSharedFlow<SyncResult>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val syncResult: SharedFlow<SyncResult> = _syncResult.asSharedFlow()

    /**
     * Setting the status back to DEFAULT also turns isSyncing false once the mapping runs.
     */
    fun reset() {
        _syncStatus.value = SyncStatus.DEFAULT
        _syncTrigger.value = SyncTrigger.DEFAULT
    }

    /**
     * コードに対応する同期結果を通知する（該当なしは UNKNOWN）
     */
    fun setResult(value: Int) {
        val result = SyncResult.entries.find { it.code == value } ?: SyncResult.UNKNOWN
        _syncResult.tryEmit(result)
    }

    /**
     * コードに対応する同期のトリガーを設定する（該当なしは UNKNOWN）
     */
    fun setTrigger(value: Int) {
        val trigger = SyncTrigger.entries.find { it.code == value } ?: SyncTrigger.UNKNOWN
        _syncTrigger.value = trigger
    }

    /**
     * 同期処理の現在の状態を更新するセッター
     */
    override fun updateStatus(value: Int) {
        val status = SyncStatus.entries.find { it.code == value } ?: SyncStatus.UNKNOWN
        _syncStatus.value = status
    }
}

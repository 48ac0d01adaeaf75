/*
 * Holds the page's UI state in one StateFlow, its app bar contents in a second, and one-shot
 * events in a SharedFlow. The sync flag is copied into the state from the repository for as long
 * as viewModelScope lives. refreshAppBar recomputes visibility from the current contextState and
 * resets the app bar flow to an empty value whenever the bar is hidden, and setLoading toggles the
 * loading flag.
 */
package webpage

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.telbevo.reader.domain.usecase.BuildWebPageAppBarUseCase
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import repository.SyncRepository
import app.trailing.ImageUpdateListener2

/**
 * 画面 (Activity/Fragment) のライフサイクルを超えて UI の状態を保持・管理するViewModel。
 */
class WebPageViewModel(
    val analyticsLogger: AnalyticsLogger,
    val buildWebPageAppBarUseCase: BuildWebPageAppBarUseCase,
    syncRepository: SyncRepository,
) : ViewModel() {
    /** UI への一過性のイベント（エフェクト）を扱うSharedFlow。 */
    val eventChannel = MutableSharedFlow<WebPageEvent>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Without replay, a collector arriving after restart does not receive an effect that was
     * already delivered; with DROP_OLDEST, emit never suspends and older unconsumed effects are
     * lost.
     */
    val events = eventChannel.asSharedFlow()

    /**
     * UIの状態（状態を保持する必要があるもの）を保持する StateFlow。
     */
    val state =
        MutableStateFlow(WebPageViewUiState())

    val uiState = state.asStateFlow()
    /**
     * Starts with null options and no items, the same empty value refreshAppBar assigns when the
     * bar is hidden.
     */
    val appBarStateFlow =
        MutableStateFlow(ImageUpdateListener2(null, null, emptyList()))
    val appBarState = appBarStateFlow.asStateFlow()

    /**
     * Each isSyncing emission changes only that field, and update retries on contention, so a
     * concurrent setLoading call is not overwritten.
     */
    init {
        syncRepository.isSyncing
            .onEach { isSyncing -> state.update { it.copy(isSyncing = isSyncing) } }
            .launchIn(viewModelScope)
    }

    fun setLoading(isLoading: Boolean) {
        // Example: progress 0.6 with setLoading(true) stays 0.6, while setLoading(false) sets it
        // to 0.0 whatever it was.
        state.update {
            it.copy(
                isLoading = isLoading,
                // ロード終了時にプログレスを 0 に戻す
                progress = if (isLoading) it.progress else 0.0f,
            )
        }
    }

    fun refreshAppBar() {
        val contextState = state.value.contextState
        val result =
            buildWebPageAppBarUseCase(contextState)
        // Visibility is written before the bar contents, so a collector of both flows may briefly
        // see the new flag alongside the old bar.
        state.update {
            it.copy(
                isAppBarVisible = result.isAppBarVisible,
            )
        }
        if (result.isAppBarVisible) {
            appBarStateFlow.value = result.appBarState
        } else {
            appBarStateFlow.value = ImageUpdateListener2(null, null, emptyList())
        }
    }
}

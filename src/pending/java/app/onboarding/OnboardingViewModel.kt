package app.onboarding

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import jp.telbevo.reader.domain.usecase.BuildAffiliatedWebViewUrlUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class OnboardingViewModel(
    private val analyticsLogger: AnalyticsLogger,
    private val buildAffiliatedWebViewUrlUseCase: BuildAffiliatedWebViewUrlUseCase,
) : ViewModel() {
    /**
     * Starts with both flags false.
     */
    private val mutableUiState = MutableStateFlow(FirstGuidanceUiState(false, false))
    val uiState = mutableUiState.asStateFlow()
    /**
     * With no replay or buffer, emit suspends until collectors take the value, and effects sent
     * while nothing is collecting are lost.
     */
    val mutableEvents = MutableSharedFlow<OnboardingEffect>()
    val events = mutableEvents.asSharedFlow()
}

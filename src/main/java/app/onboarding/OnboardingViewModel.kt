package app.onboarding

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.route.LicenseAgreementRoute
import jp.telbevo.reader.domain.usecase.BuildAffiliatedWebViewUrlUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingViewModel(
    private val analyticsLogger: AnalyticsLogger,
    private val buildAffiliatedWebViewUrlUseCase: BuildAffiliatedWebViewUrlUseCase,
) : ViewModel() {
    /**
     * Starts with both flags false.
     */
    val mutableUiState = MutableStateFlow(FirstGuidanceUiState(false, false))
    val uiState = mutableUiState.asStateFlow()
    /**
     * With no replay or buffer, emit suspends until collectors take the value, and effects sent
     * while nothing is collecting are lost.
     */
    val mutableEvents = MutableSharedFlow<OnboardingEffect>()
    val events = mutableEvents.asSharedFlow()

    /** The next button closes the welcome with result 2, login, as the legacy welcome's login button. */
    fun onNextClick() {
        viewModelScope.launch { firstEventCoroutine(this@OnboardingViewModel) }
    }

    /** The trial button closes the welcome with result 1, trial. */
    fun onTrialClick() {
        viewModelScope.launch { secondEventCoroutine(this@OnboardingViewModel) }
    }

    /** The licence link opens the licence agreement page in the browser. */
    fun onLicenseClick() {
        buildAffiliatedWebViewUrlUseCase(LicenseAgreementRoute.INSTANCE).onSuccess { url ->
            viewModelScope.launch { openBrowserCoroutine(this@OnboardingViewModel, url) }
        }
    }
}

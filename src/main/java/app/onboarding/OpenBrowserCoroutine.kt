/*
 * Emits a StartBrowserEffect carrying the given URL on the shared event flow.
 */
package app.onboarding

internal suspend fun openBrowserCoroutine(viewModel: OnboardingViewModel, url: String) {
    return viewModel.mutableEvents.emit(StartBrowserEffect(url))
}

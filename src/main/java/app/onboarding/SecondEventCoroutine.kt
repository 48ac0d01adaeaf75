/*
 * Emits FinishResult(1) on the view model's shared event flow.
 */
package app.onboarding

internal suspend fun secondEventCoroutine(viewModel: OnboardingViewModel) {
    return viewModel.mutableEvents.emit(FinishResult(1))
}

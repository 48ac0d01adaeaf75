/*
 * Emits FinishResult(2) on the shared event flow, suspending until subscribers receive it.
 */
package app.onboarding

internal suspend fun firstEventCoroutine(viewModel: OnboardingViewModel) {
    return viewModel.mutableEvents.emit(FinishResult(2))
}

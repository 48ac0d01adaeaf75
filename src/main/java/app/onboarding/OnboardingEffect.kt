package app.onboarding

/**
 * A one-off effect of the welcome screen's view model, for its activity to carry out.
 */
interface OnboardingEffect

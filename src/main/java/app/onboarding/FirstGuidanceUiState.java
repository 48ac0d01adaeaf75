/*
 * Immutable pair of flags for the first-guidance screen: whether the welcome content is shown and
 * whether the pager indicator is shown. Equality compares both flags. hashCode is 31 ×
 * hash(welcome) + hash(indicator), so (true, false) gives 31 × 1231 + 1237 = 39398.
 */
package app.onboarding;

/** 初回ガイダンス画面の UI 状態. */
public final class FirstGuidanceUiState {
    public final boolean welcomeScreenVisible;
    public final boolean pagerIndicatorVisible;

    public FirstGuidanceUiState(boolean welcomeScreenVisible, boolean pagerIndicatorVisible) {
        this.welcomeScreenVisible = welcomeScreenVisible;
        this.pagerIndicatorVisible = pagerIndicatorVisible;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof FirstGuidanceUiState)) {
                return false;
            }
            FirstGuidanceUiState firstGuidanceUiState = (FirstGuidanceUiState) obj;
            if (this.welcomeScreenVisible != firstGuidanceUiState.welcomeScreenVisible || this.pagerIndicatorVisible != firstGuidanceUiState.pagerIndicatorVisible) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.pagerIndicatorVisible) + (Boolean.hashCode(this.welcomeScreenVisible) * 31);
    }

    @Override
    public final String toString() {
        return "FirstGuidanceUiState(isWelcomeScreenVisible=" + this.welcomeScreenVisible + ", isPagerIndicatorVisible=" + this.pagerIndicatorVisible + ")";
    }
}

/*
 * Immutable pair of flags for the splash screen: whether the permission screen is shown and
 * whether the pager indicator is shown. Equality compares both flags. hashCode is 31 ×
 * hash(permission) + hash(indicator), so (false, true) gives 31 × 1237 + 1231 = 39578.
 */
package app.onboarding;

/** スプラッシュ画面の UI 状態. */
public final class SplashUiState {
    public final boolean permissionScreenVisible;
    public final boolean pagerIndicatorVisible;

    public SplashUiState(boolean permissionScreenVisible, boolean pagerIndicatorVisible) {
        this.permissionScreenVisible = permissionScreenVisible;
        this.pagerIndicatorVisible = pagerIndicatorVisible;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SplashUiState)) {
            return false;
        }
        SplashUiState splashUiState = (SplashUiState) obj;
        if (this.permissionScreenVisible != splashUiState.permissionScreenVisible || this.pagerIndicatorVisible != splashUiState.pagerIndicatorVisible) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.pagerIndicatorVisible) + (Boolean.hashCode(this.permissionScreenVisible) * 31);
    }

    @Override
    public final String toString() {
        return "SplashUiState(isPermissionScreenVisible=" + this.permissionScreenVisible + ", isPagerIndicatorVisible=" + this.pagerIndicatorVisible + ")";
    }
}

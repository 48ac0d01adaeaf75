/*
 * Gets and sets a button target's corner radius by casting it to MaterialButton and delegating to
 * that class's static methods; a target of any other type throws ClassCastException.
 */
package button.state;

import com.google.android.material.button.MaterialButton;

import app.inject.DbUpgradeState;
import app.util2.ButtonTarget;

public final class MaterialButtonAdapter extends DbUpgradeState {
    @Override
    public final void setCornerRadius(final ButtonTarget target, final float radius) {
        MaterialButton.c((MaterialButton)target, radius);
    }

    @Override
    public final float getCornerRadius(final ButtonTarget target) {
        return MaterialButton.b((MaterialButton)target);
    }
}

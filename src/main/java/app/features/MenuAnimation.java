/*
 * A set that runs a fade and a vertical move together, both sharing one interpolator.
 */
package app.features;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Shows or hides a viewer menu bar (ViewerController's showAnimations and hideAnimations): a fade
 * from fromAlpha to toAlpha together with a vertical slide from fromY to toY pixels.
 */
public final class MenuAnimation extends AnimationSet {
    public MenuAnimation(float fromAlpha, float toAlpha, float fromY, float toY) {
        // true makes both child animations use the set's interpolator.
        super(true);
        addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        // x stays at 0, and these four-float constructor values are absolute pixel offsets, not
        // fractions of the view.
        addAnimation(new TranslateAnimation(0.0F, 0.0F, fromY, toY));
    }
}

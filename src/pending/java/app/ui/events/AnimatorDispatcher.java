/*
 * Passes each animation frame's value to an icon view held by the target. Kind 0 sets a
 * ClearTextDelegate icon's alpha, kind 1 scales that icon equally in X and Y, and every other kind
 * sets a DropdownMenuDelegate icon's alpha. The animator must produce Float values, or the
 * unboxing cast fails.
 */
package app.ui.events;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorDispatcher implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final AnimatedViewHolder target;

    public AnimatorDispatcher(AnimatedViewHolder animatedViewHolder, int kind) {
        this.kind = kind;
        this.target = animatedViewHolder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0: {
                // The cast checks that target is a ClearTextDelegate, although afterwards only the
                // AnimatedViewHolder field iconView is used.
                AnimatedViewHolder holder = (ClearTextDelegate) this.target;
                holder.getClass();
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                holder.iconView.setAlpha(floatValue);
                break;
            }
            case 1: {
                AnimatedViewHolder holder = (ClearTextDelegate) this.target;
                holder.getClass();
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                View iconView = holder.iconView;
                iconView.setScaleX(floatValue);
                iconView.setScaleY(floatValue);
                break;
            }
            default: {
                // Any kind other than 0 or 1 expects a DropdownMenuDelegate, so a mismatched
                // target throws ClassCastException rather than being ignored.
                AnimatedViewHolder holder = (DropdownMenuDelegate) this.target;
                holder.getClass();
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                holder.iconView.setAlpha(floatValue);
                break;
            }
        }
    }
}

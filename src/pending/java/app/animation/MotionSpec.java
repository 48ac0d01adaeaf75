/*
 * Builds tables of animation timings and property values, keyed by property name, from an animator
 * resource. loadFromResource inflates the resource, takes either the children of an AnimatorSet or
 * the single animator, and hands the list to fromAnimators. fromAnimators requires every element
 * to be an ObjectAnimator and records its value holders and a Timing for each one. equals and
 * hashCode use only timings, so two specs with equal timings but different property values compare
 * equal.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;

import androidx.collection.a0_2;

import java.util.ArrayList;

public final class MotionSpec {
    public final a0_2 timings = new a0_2(0);
    public final a0_2 propertyValues = new a0_2(0);

    public static MotionSpec loadFromResource(Context context, int id) {
        try {
            // Exceptions from inflation or from fromAnimators, including a child that is not an
            // ObjectAnimator, are caught and turned into null, so callers must handle a null spec.
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            if (animator instanceof AnimatorSet) {
                // getChildAnimations returns only direct children, so a nested AnimatorSet reaches
                // fromAnimators as a non-ObjectAnimator and makes this method return null.
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            }
            if (animator != null) {
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(animator);
                return fromAnimators(animators);
            }
            // Reached only when inflation produced no animator.
            return null;
        } catch (Exception exception) {
            Integer.toHexString(id);
            return null;
        }
    }

    public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
        MotionSpec motionSpec = new MotionSpec();
        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            if (!(animator instanceof ObjectAnimator)) {
                // Stops at the first non-ObjectAnimator and discards the partly filled spec.
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            } else {
                ObjectAnimator objAnimator = (ObjectAnimator) animator;
                // Each animator is stored under its own property name, both here and in timings
                // below, so both tables share keys.
                motionSpec.propertyValues.put(objAnimator.getPropertyName(), objAnimator.getValues());

                String name = objAnimator.getPropertyName();
                long startDelay = objAnimator.getStartDelay();

                long duration = objAnimator.getDuration();
                TimeInterpolator interpolator = objAnimator.getInterpolator();

                Timing timing = new Timing();
                timing.repeatCount = 0;
                timing.repeatMode = 1;
                timing.startDelay = startDelay;
                timing.duration = duration;
                timing.interpolator = interpolator;
                timing.repeatCount = objAnimator.getRepeatCount();
                timing.repeatMode = objAnimator.getRepeatMode();
                motionSpec.timings.put(name, timing);
            }
        }
        return motionSpec;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MotionSpec)) {
            return false;
        }

        MotionSpec that = (MotionSpec) other;
        boolean equals = this.timings.equals(that.timings);
        return equals;
    }

    @Override
    public int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public String toString() {
        // Produces a newline, the class name, the identity hash in hex and the timings, then
        // another newline, for example "\napp.animation.MotionSpec{1b6d3586 timings: ...}\n".
        return "\n" + MotionSpec.class.getName() + "{" + Integer.toHexString(System.identityHashCode(this)) + " timings: " + this.timings + "}\n";
    }
}

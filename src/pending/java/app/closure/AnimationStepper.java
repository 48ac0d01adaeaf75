/*
 * Per-frame step that advances a SpringAnimator and reports how far its value moved. Given a frame
 * time in nanoseconds, it turns the time since the last frame into a play time and evaluates the
 * animator's spec from the current value with the stored velocity. It then saves the new velocity,
 * value and frame time on the animator and passes the value change to onUpdate.
 */
package app.closure;

public final class AnimationStepper implements functions.Function1 {

    public final functions.Function1 onUpdate;
    public final SpringAnimator state;
    public final float threshold;

    public AnimationStepper(SpringAnimator state, float threshold, functions.Function1 onUpdate) {
        this.state = state;
        this.threshold = threshold;
        this.onUpdate = onUpdate;
    }

    @Override
    public final Object invoke(Object frameTimeNanos) {
        long frameTime = (Long) frameTimeNanos;
        SpringAnimator animator = this.state;

        // Long.MIN_VALUE marks that no frame has been seen yet; seeding it with this frame makes
        // the first elapsed time zero instead of a huge difference.
        if (animator.lastFrameTimeNanos == Long.MIN_VALUE) {
            animator.lastFrameTimeNanos = frameTime;
        }

        float currentValue = animator.value;
        animation.FloatVector currentAnimValue = new animation.FloatVector(currentValue);

        float threshold = this.threshold;
        animation.FloatVector zeroVelocity = SpringAnimator.ZERO_VECTOR;

        // A threshold of 0 plays the spec's whole duration in one step. Otherwise the elapsed
        // nanos are divided by threshold and rounded, e.g. 16,000,000 ns elapsed with threshold 2
        // gives 8,000,000.
        long timeMillis = threshold == 0.0F
                ? animator.animationSpec.getDurationNanos(new animation.FloatVector(currentValue), zeroVelocity, animator.velocityVector)
                : reporting.ErrorReporter.roundToLong((frameTime - animator.lastFrameTimeNanos) / threshold);

        float velocity = ((animation.FloatVector) animator.animationSpec.getValueFromNanos(timeMillis, currentAnimValue, zeroVelocity, animator.velocityVector)).value;
        animator.velocityVector = (animation.FloatVector) animator.animationSpec.getVelocityFromNanos(timeMillis, currentAnimValue, zeroVelocity, animator.velocityVector);
        animator.lastFrameTimeNanos = frameTime;

        // The change is the old value minus the new one, e.g. 10 moving to 7 reports 3. Because
        // value and frame time are stored here, the next frame restarts the spec from this value.
        float delta = animator.value - velocity;
        animator.value = velocity;

        Float deltaValue = delta;
        this.onUpdate.invoke(deltaValue);
        return basics.Unit.INSTANCE;
    }
}

/*
 * Animation spec that combines an animator with repeat settings and an interval. a(...) gets the
 * animator's own result for the given argument and passes it, with repeatable and interval, to
 * S.l. Equality and hashing both use all three properties.
 */
package app.animation.convert

import app.animation.convert.B0_2
import app.animation.convert.S_2
import app.animation.convert.k
import app.animation.convert.v_2
import app.animation.convert.y0_2
import app.animation.convert.z0_2

class RepeatableAnimationSpec(
    val animator: v_2,
    val repeatable: S_2,
    val interval: Long
) : k {
    /**
     * Fails with IllegalArgumentException when a y0_2 animator has both a and b at 0; other
     * animator types are not checked.
     */
    init {
        if (animator is y0_2) {
            require(animator.a != 0 || animator.b != 0) { "Animation to be infinitely repeated cannot have a 0-duration" }
        }
    }

    override fun a(reverse: z0_2): B0_2 {
        return S.l(this.animator.a(reverse), this.repeatable, this.interval)
    }

    public override fun equals(animator: Any?): Boolean {
        when (animator) {
            is RepeatableAnimationSpec -> {
                return ((animator.animator == this.animator) && (animator.repeatable == this.repeatable) && (animator.interval == this.interval))
            }

            else -> return false
        }
    }

    public override fun hashCode(): Int = ((this.animator.hashCode() * 31 + this.repeatable.hashCode()) * 31 + this.interval.hashCode())
}

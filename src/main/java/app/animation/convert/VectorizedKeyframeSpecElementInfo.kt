/*
 * Value holder pairing an animation vector with an easing. equals compares only those two fields.
 * hashCode mixes in a constant zero as a third term, matching the arcMode value of 0 that toString
 * always prints.
 */
package app.animation.convert

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Easing

class VectorizedKeyframeSpecElementInfo(vectorValue: AnimationVector, easing: Easing) {
    val vectorValue: AnimationVector = vectorValue
    val easing: Easing = easing

    override fun equals(obj: Any?): Boolean {
        if (obj === this) {
            return true
        }
        when (obj) {
            is VectorizedKeyframeSpecElementInfo -> return ((obj.vectorValue == this.vectorValue) && (obj.easing == this.easing))

            else -> return false
        }
    }

    override fun hashCode(): Int = ((this.vectorValue.hashCode() * 31 + this.easing.hashCode()) * 31 + Integer.hashCode(0))
    override fun toString(): String = "VectorizedKeyframeSpecElementInfo(vectorValue=" + this.vectorValue + ", easing=" + this.easing + ", arcMode=ArcMode(value=0))"
}

package app.graph.mapping

import kotlin.jvm.internal.Lambda

class ScaleMappingFunction(
    val owner: ScaleMapping,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Throws ClassCastException for input that is not a Number; null also fails here.
     */
    override fun invoke(value: Any?): Any? {
        val doubleValue = (value as Number).toDouble()
        // Kind 0 clamps to the bounds then post-transforms, so the result may leave the bounds;
        // any other kind pre-transforms then clamps, so the result stays within them.
        return when (kind) {
            // Clamps the input first, then applies the post transform
            0 -> owner.postTransform.transform(
                android.support.v4.media.session.a_2.q(doubleValue, owner.lowerBound, owner.upperBound),
            )
            // Applies the pre transform first, then clamps the result
            else -> android.support.v4.media.session.a_2.q(
                owner.preTransform.transform(doubleValue),
                owner.lowerBound,
                owner.upperBound,
            )
        }
    }
}

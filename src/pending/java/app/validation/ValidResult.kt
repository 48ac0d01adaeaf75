/*
 * A passing validation result that wraps a value. q returns the value. W keeps this result while
 * the condition holds, otherwise it returns an InvalidResult carrying the message, logger and
 * mode.
 */
package app.validation

class ValidResult (
    private val value: Any,
    private val verificationMode: ValidationMode,
    private val logger: BookDatabaseBase)
    : com.bumptech.glide.c_2() {
    override fun q(): Any {
        return value
    }

    override fun W(message: String, condition: (Any) -> Boolean): com.bumptech.glide.c_2 {
        val v = value
        return if (condition(v)) {
            this
        } else {
            InvalidResult(v, message, logger, verificationMode)
        }
    }
}

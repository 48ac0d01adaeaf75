/*
 * Finds Throwable's public addSuppressed and getSuppressed methods once, by reflection, when the
 * object is first used; each field stays null if no method matches.
 */
package app.util.suppression

import java.lang.reflect.Method

/**
 * 抑制例外関連の反射メソッドを管理する。
 */
internal object SuppressionMethods {
    val addSuppressedMethod: Method?
    val getSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.getMethods()
        // Requires exactly one Throwable parameter, so any other overload with that name is
        // skipped.
        addSuppressedMethod = methods.find {
            it.name == "addSuppressed" &&
                    it.parameterTypes.singleOrNull() == Throwable::class.java
        }
        getSuppressedMethod = methods.find {
            it.name == "getSuppressed"
        }
    }
}

/*
 * Reads the window extensions vendor API level and returns 0 when the extensions class is missing,
 * unsupported, or throws a null pointer error.
 */
package app.validation

import androidx.window.extensions.WindowExtensionsProvider

object WindowApiLevel {
    init {
        WindowApiLevel::class.simpleName
    }

    fun vendorApiLevel(): Int {
        return try {
            val extensions = WindowExtensionsProvider.getWindowExtensions()
            extensions.vendorApiLevel
        }
        catch (noClassDefFoundError: NoClassDefFoundError)
        {
            // Only the last expression, 0, becomes the value of this catch; the two before it are
            // evaluated and discarded.
            ValidationConfig.level
            ValidationMode.STRICT
            0
        }
        catch (unsupportedOperationException: UnsupportedOperationException)
        {
            ValidationConfig.level
            ValidationMode.STRICT
            0
        }
        catch (nullPointerException: NullPointerException) {
            ValidationConfig.level
            ValidationMode.STRICT
            0
        }
    }
}

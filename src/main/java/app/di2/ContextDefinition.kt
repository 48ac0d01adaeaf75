/*
 * Supplies the factory for the context definitions registered by AppKoinInitializer: variant 0
 * returns the held context cast to Application, and any other variant returns it unchanged.
 */
package app.di2

import android.app.Application
import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * variant 0: Application として、それ以外: Context としてそのまま返す
 */
class ContextDefinition(
    private val context: Context,
    private val variant: Int
) : (Scope, ParametersHolder) -> Any? {
    override operator fun invoke(receiver: Scope, params: ParametersHolder): Any? {
        return when (variant) {
            0 -> context as Application
            else -> context
        }
    }
}

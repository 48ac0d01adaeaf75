/*
 * Adapts AppModule's providers to Koin's (Scope, ParametersHolder) definition shape; the
 * parameters holder is never read, and the id is checked again on every call.
 */
package activity

import jp.telbevo.reader.di.AppModule
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The definition bodies of AppModule's provider functions; the id selects the function
 * (4: the Koin container, 5: the top app bar state holder).
 */
class AppModuleFactory(private val module: AppModule, private val id: Int) : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any = when (id) {
        // Only this branch passes the scope on; any id other than 4, not just 5, yields the top
        // app bar state holder.
        4 -> module.koin(scope)
        else -> module.topAppBarStateHolder()
    }
}

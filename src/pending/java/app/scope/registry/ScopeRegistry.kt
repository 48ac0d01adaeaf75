/*
 * Tracks scopes by qualifier and by id for one dependency container, and seeds both with the root
 * scope on construction; deleteScope drops a scope's cached instances and its id.
 */
package app.scope.registry

import app.di.DependencyContainer
import app.dispatch.ViewModelScope
import app.factory.ScopedInstance
import app.qualifier.Qualifier
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ScopeRegistry(
    val koin: DependencyContainer,
) {
    val scopes: MutableSet<Qualifier> = Collections.newSetFromMap(ConcurrentHashMap<Qualifier, Boolean>())
    val scopes2 = ConcurrentHashMap<String, ViewModelScope>()
    val rootScope: ViewModelScope

    companion object {
        @JvmField
        val rootScopeQualifier = Qualifier()
    }

    init {
        // The root scope always uses the fixed id _root_.
        rootScope = ViewModelScope(rootScopeQualifier, "_root_", null, koin = koin)
        scopes.add(rootScopeQualifier)
        scopes2["_root_"] = rootScope
    }

    fun deleteScope(scope: ViewModelScope) {
        val scopedInstances =
            koin
                .instanceRegistry
                .instances
                .values
                .toTypedArray()
                .filterIsInstance<ScopedInstance>()

        scopedInstances.forEach {
            it.instancesByScope.remove(scope.id)
        }

        scopes2.remove(scope.id)
    }
}

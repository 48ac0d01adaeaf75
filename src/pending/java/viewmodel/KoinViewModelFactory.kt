/*
 * Creates view models through Koin with a KoinViewModelParams built from the parent parameters and
 * the creation extras. When the VIEWMODEL_SCOPE_FACTORY option is true, each view model gets its
 * own new Koin scope, qualified by the requested class. A closeable tied to the view model then
 * closes that scope when the model is cleared. Otherwise the model is taken straight from the
 * given scope.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import archetype.ViewModelScopeArchetype
import app.dispatch.ViewModelScope
import option.KoinOption
import org.koin.viewmodel.factory.ViewModelScopeAutoCloseable
import parameter.ParametersHolder
import qualifier.ScopeDefinition
import kotlin.reflect.KClass

/**
 * a Factory allowing instantiating a ViewModel inside a Koin Scope
 */
public class KoinViewModelFactory(
    private val modelClass: KClass<*>,
    private val scope: ViewModelScope,
    private val parentProvider: (() -> ParametersHolder?)?,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(clazz: KClass<T>, extras: CreationExtras): T {
        val params = KoinViewModelParams(parentProvider, extras)

        return if (scope.koin.optionRegistry.getOrNull<Boolean>(KoinOption.VIEWMODEL_SCOPE_FACTORY) == true) {
            val scopeId = "${clazz.qualifiedName}-${com.bumptech.glide.c_2.x()}"
            val viewModel = scope.koin.createScope(
                id = scopeId,
                qualifier = ScopeDefinition(clazz),
                source = null,
                scopeArchetype = ViewModelScopeArchetype,
            ).get(clazz = modelClass, parameters = params) as T
            // Without this closeable, the per-model scope would stay open after the view model is
            // cleared.
            viewModel.addCloseable(
                ViewModelScopeAutoCloseable(scopeId, scope.koin)
            )
            viewModel
        } else {
            scope.get(clazz = modelClass, parameters = params) as T
        }
    }
}

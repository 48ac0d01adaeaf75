/*
 * Builds a Koin parameter list from an optional parent holder's values, copied into a new mutable
 * list. Requests for SavedStateHandle are answered from the creation extras instead of the list.
 * KoinViewModelFactory creates one per view model creation.
 */
package viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersHolder
import kotlin.reflect.KClass

/**
 * ParametersHolder that returns a SavedStateHandle created from the creation extras when one is requested.
 */
public class KoinViewModelParams(
    supplier: (() -> ParametersHolder?)?,
    private val extras: CreationExtras,
) : ParametersHolder(paramsList(supplier)) {

    /**
     * The index is ignored when SavedStateHandle is requested, so the handle never occupies a slot
     * in the list.
     */
    override fun <T> elementAt(i: Int, clazz: KClass<*>): T =
        if (clazz == SavedStateHandle::class) {
            extras.createSavedStateHandle() as T
        } else {
            super.elementAt(i, clazz)
        }

    override fun <T> getOrNull(clazz: KClass<*>): T? =
        if (clazz == SavedStateHandle::class) {
            extras.createSavedStateHandle() as T
        } else {
            super.getOrNull(clazz)
        }

    private companion object {
        /**
         * A null supplier, or a supplier returning null, gives an empty list.
         */
        private fun paramsList(supplier: (() -> ParametersHolder?)?): MutableList<Any?> =
            supplier?.invoke()?.values?.toMutableList() ?: arrayListOf()
    }
}

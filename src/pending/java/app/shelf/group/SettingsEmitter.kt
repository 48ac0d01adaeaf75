/*
 * Casts each upstream value to the type its index expects and forwards a field, flag or list
 * derived from it to the wrapped collector; a value of another type throws ClassCastException out
 * of emit.
 */
package app.shelf.group

import U1.Z_2
import U1.d_2
import U1.l0_2
import U1.v0_2
import U1.x0_2
import app.editmode.EditModeState
import app.errors.ErrorItem
import app.errors.ErrorValue
import app.fetch.FetchPolicy
import app.shelf2.SearchShelfUiState
import kotlinx.coroutines.flow.FlowCollector

// The index selects how each upstream value is mapped before it reaches the wrapped collector.
internal class SettingsEmitter(
    private val collector: FlowCollector<Any?>,
    private val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (index) {
            0 -> { val cast = value as GroupViewUiState; collector.emit(cast.isEditMode) }
            1 -> { val cast = value as GroupViewUiState; collector.emit(cast.isEditMode) }
            2 -> collector.emit((value as GroupViewUiState).books)
            // Index 3 forwards Unit, keeping only the fact that a value arrived.
            3 -> collector.emit(Unit)
            4 -> collector.emit((value as SearchShelfUiState).screenMode)
            // l0_2 rethrows its throwable to the collecting coroutine, d_2 forwards its payload,
            // and Z_2 or x0_2 end collection with IllegalStateException.
            5 -> when (val cast = value as v0_2<*>) {
                is l0_2 -> throw cast.b
                is d_2 -> collector.emit(cast.b)
                is Z_2, is x0_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
            6 -> collector.emit((value as FetchPolicy) != FetchPolicy.DEFAULT)
            // Keeps only ErrorItem entries in order, so three values holding two ErrorItems
            // forward a two-item list.
            7 -> collector.emit((value as ErrorValue).values.filterIsInstance<ErrorItem>())
            // Only false values are passed on.
            8 -> { val cast = value as Boolean; if (!cast) collector.emit(cast) }
            // Every index above 8, and any negative one, expects EditModeState; only 9 forwards
            // the flag.
            9 -> collector.emit((value as EditModeState).isEditMode)
            else -> collector.emit((value as EditModeState).selectedBookIds)
        }
    }
}

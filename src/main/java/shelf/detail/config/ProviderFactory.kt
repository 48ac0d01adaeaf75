/*
 * Maps methodSelectionIndex to a value: 0 gives the fragment's activity, 1 a TrackingLogger and 2
 * a BackKeyActions taken from the fragment's Koin scope, and any other index the fragment itself.
 * The cast to R is unchecked, so R must match the index or the caller fails on use.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package shelf.detail.config

import app.shelf.actions.BackKeyActions
import org.koin.android.ext.android.getKoinScope
import tracking.TrackingLogger

// Supplies the values behind ShelfDetailConfigFragment's lazy properties; the index selects which one.
class CreateInitValue_1<R>(
    val handlerReference: ShelfDetailConfigFragment,
    val methodSelectionIndex: Int,
) : Function0<R> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): R {
        return when (methodSelectionIndex) {
            0 -> handlerReference.requireActivity() as R
            1 -> handlerReference.getKoinScope().get<TrackingLogger>() as R
            2 -> handlerReference.getKoinScope().get<BackKeyActions>() as R
            else -> handlerReference as R
        }
    }
}

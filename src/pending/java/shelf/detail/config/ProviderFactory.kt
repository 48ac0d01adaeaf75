package shelf.detail.config

import app.inject.DbUpgradeState
import repository.ShelfRepository
import tracking.TrackingLogger

// Supplies the values behind ShelfDetailConfigFragment's lazy properties; the index selects which one.
class CreateInitValue_1<R>(
    val handlerReference: ShelfDetailConfigFragment,
    val methodSelectionIndex: Int,
) : Function0<R> {
    /**
     * The caller chooses R to match the index; a mismatch only fails later, where the result is
     * used as R.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): R {
        // Index 0 yields the hosting activity, 1 and 2 resolve injected services from the
        // fragment's scope, and any other index yields the fragment itself.
        return when (methodSelectionIndex) {
            0 -> handlerReference.requireActivity() as R
            1 -> DbUpgradeState.scopeOf(handlerReference).get(
                TrackingLogger::class,
                null,
            ) as R
            2 -> DbUpgradeState.scopeOf(handlerReference).get(
                ShelfRepository::class,
                null,
            ) as R
            else -> handlerReference as R
        }
    }
}

package app.push

import data.actions.ShelfDataSourceHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Scope and repositories used by the push coroutines.
 */
class PushDependencies(
    val applicationScope: CoroutineScope,
    val initializeRep: ShelfDataSourceHolder,
    val pushSettingRep: ShelfDataSourceHolder,
)

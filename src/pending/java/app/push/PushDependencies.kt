package app.push

import data.actions.ShelfDataSourceHolderA
import data.actions.ShelfDataSourceHolderB
import kotlinx.coroutines.CoroutineScope

/**
 * Scope and repositories used by the push coroutines.
 */
class PushDependencies(
    val applicationScope: CoroutineScope,
    val initializeRep: ShelfDataSourceHolderA,
    val pushSettingRep: ShelfDataSourceHolderB,
)

package app.push

import app.display.Logger2
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Turns push off through the push setting repository; a failure is only logged.
 */
internal suspend fun disablePush(dependencies: PushDependencies) {
    // Push state is best effort: callers continue even if the change did not persist.
    try {
        dependencies.pushSettingRep.dataSource.awaitPushEnabled(false)
    } catch (e: Exception) {
        Logger2.error("Failed to disable push")
    }
}

/**
 * The coroutine the push switches launch: runs [disablePush]. The completion argument is the one their
 * launch calls pass, always null.
 */
class DisablePushCoroutine(
    private val dependencies: PushDependencies,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = disablePush(dependencies)
}

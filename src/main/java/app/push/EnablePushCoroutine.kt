package app.push

import app.display.Logger2
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Turns push on through the push setting repository; a failure is only logged.
 */
internal suspend fun enablePush(dependencies: PushDependencies) {
    // Push state is best effort: callers continue even if the change did not persist.
    try {
        dependencies.pushSettingRep.dataSource.awaitPushEnabled(true)
    } catch (e: Exception) {
        Logger2.error("Failed to enable push")
    }
}

/**
 * The coroutine the push switches launch: runs [enablePush]. The completion argument is the one their
 * launch calls pass, always null.
 */
class EnablePushCoroutine(
    private val dependencies: PushDependencies,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = enablePush(dependencies)
}

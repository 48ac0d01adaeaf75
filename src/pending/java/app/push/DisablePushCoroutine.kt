package app.push

import app.display.Logger2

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

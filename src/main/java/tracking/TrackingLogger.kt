/*
 * A two-call contract; the implementation decides whether cancel or execute does the work.
 */
package tracking

/**
 * A shelf menu action that can be run or called off (SyncActions starts a sync on execute,
 * DataMoveActions moves the data on cancel); the shelf fragments take it from their Koin scope.
 */
interface TrackingLogger {
    fun cancel()
    fun execute()
}

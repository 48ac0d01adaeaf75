package sync

/**
 * The shelf sync's state codes as DefaultSyncRepository keeps them: DEFAULT (0) is idle; any other
 * code of the shelf's sync task (BSFragmentActivity.updateState) is UNKNOWN here, which counts as
 * syncing.
 */
enum class SyncStatus(val code: Int) { DEFAULT(0), UNKNOWN(-1) }

/** What started the sync, by code; DEFAULT before any. */
enum class SyncTrigger(val code: Int) { DEFAULT(0), UNKNOWN(-1) }

/** The result of a sync, by code. */
enum class SyncResult(val code: Int) { UNKNOWN(-1) }

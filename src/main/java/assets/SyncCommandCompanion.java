package assets;

/**
 * The companion object of SyncCommand; no caller uses a member of it.
 */
public final class SyncCommandCompanion {
}

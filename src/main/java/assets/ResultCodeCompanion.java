package assets;

/**
 * The companion object of ResultCode; no caller uses a member of it.
 */
public final class ResultCodeCompanion {
}

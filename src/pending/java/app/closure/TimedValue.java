/*
 * Subclass of CollectionsUtil adding one mutable long timestamp.
 */
package app.closure;

public final class TimedValue extends app.workdb.CollectionsUtil {

    public long timestamp;
}

/*
 * INSTANCE, created at class load, is the one value callers share.
 */
package app.trailing;

/**
 * The id every TrailingSeparator carries; one shared instance.
 */
public final class FreePlan implements ItemId {
    public static final FreePlan INSTANCE = new FreePlan();
}

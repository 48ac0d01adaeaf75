/*
 * Memberless final class; SyncTrigger keeps one instance as its Companion.
 */
package assets;

public final class EmptyHolder {
}

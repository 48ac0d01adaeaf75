/*
 * Picks which progress FirstGuidanceState handles; only GUIDANCE is stored.
 */
package app.prefs;

public enum GuidanceKind {
    GUIDANCE,
    TUTORIAL;
}

/*
 * Reports send the ordinal, so reordering these constants changes the value sent.
 */
package app.display;

/** What a DRM crash report is about, sent by its ordinal. Written from its caller (MarlinManager). */
public enum CrashType {
    MARLIN_EXCEPTION,
    MARLIN_LISTENER
}

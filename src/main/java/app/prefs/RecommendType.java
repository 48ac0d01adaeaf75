/*
 * Chooses the key pair RecommendRequest uses: SAMPLE, or the OLD default.
 */
package app.prefs;

public enum RecommendType {
    OLD,
    SAMPLE
}

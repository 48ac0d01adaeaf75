/*
 * Maps a publication type string to a constant by exact, case-sensitive match; null or anything
 * else gives DEFAULT.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.epub;

public enum PublicationType {
    DEFAULT, GUARDIAN_COMIC;

    public static PublicationType parse(String type) {
        if (type != null && type.equals("bps-guardian-comic")) {
            return GUARDIAN_COMIC;
        } else {
            return DEFAULT;
        }
    }
}

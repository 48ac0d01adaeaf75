/*
 * Lookup array indexed by DownloadMode ordinal: SHOW_DOWNLOAD_STOP maps to 1 and the other modes
 * to 0, for use in switch statements.
 */
package app.shelf.group;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$app$shelf$group$DownloadMode;

    static {
        int[] ordinals = new int[DownloadMode.values().length];
        try {
            ordinals[DownloadMode.SHOW_DOWNLOAD_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$shelf$group$DownloadMode = ordinals;
    }
}

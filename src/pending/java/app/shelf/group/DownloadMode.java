package app.shelf.group;

import app.workdb.CollectionsUtil;

/**
 * The order of these constants fixes their ordinals, which SwitchMapHolder depends on.
 */
public enum DownloadMode {
    DISABLED,
    SHOW_DOWNLOAD_ALL,
    SHOW_DOWNLOAD_STOP;

    /**
     * Built once from values(), so it follows the declared order.
     */
    private static final enums.EnumEntries entries = CollectionsUtil.enumEntries(values());

    public static enums.EnumEntries getEntries() {
        return entries;
    }
}

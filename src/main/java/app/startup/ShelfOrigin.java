/*
 * Identifies which shelf or screen the shelf activity opens first; MainProcessHandler passes one
 * as the primary_page extra.
 */
package app.startup;

public enum ShelfOrigin {
    NONE,
    FIRST_SHELF,
    DOWNLOAD_SHELF,
    STORE,
    SAMPLE_SHELF,
    KEEP_SHELF,
    DEFAULT_SHELF_FROM_VIEWER,
    HOME_SHELF_FROM_VIEWER,
    SAMPLE_SHELF_FROM_VIEWER,
    GROUP_SHELF_FROM_VIEWER,
    MULTIPLE_DOWNLOAD_SHELF,
    FREE_READING,
    FREE_READING_FROM_VIEWER,
    RECOMMEND_FROM_VIEWER,
    SEARCH_SHELF_STORE_FROM_VIEWER
}

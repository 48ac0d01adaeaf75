/*
 * Enumerates page edge states: NONE, FIRST_PAGE and LAST_PAGE.
 */
package app.model;

/** ページ端状態列挙型 */
public enum PageEdgeState {
    NONE,
    FIRST_PAGE,
    LAST_PAGE,
}

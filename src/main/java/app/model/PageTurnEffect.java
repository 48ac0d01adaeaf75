/*
 * Enumerates page-turn effects: none, slide or curl; NONE is the ViewerSettings default.
 */
package app.model;

/** ページめくりエフェクト列挙型 */
public enum PageTurnEffect {
    NONE,
    SLIDE,
    CURL,
}

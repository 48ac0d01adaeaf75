/*
 * Lists three units; a viewer reports its own unit through DirectionFeature.getPerType.
 */
package app.feature;

/**
 * The unit a viewer counts its position in: pages, percent or cells.
 */
public enum PerType {
    PAGE,
    PERCENT,
    CELL
}

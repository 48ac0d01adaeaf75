/*
 * Marker for items that can appear in a trailing slot.
 */
package app.trailing;

public interface TrailingItem extends Identifiable {}

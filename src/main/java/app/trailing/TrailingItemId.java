/*
 * Marker for ItemId kinds that belong to trailing items.
 */
package app.trailing;

public interface TrailingItemId extends ItemId {}

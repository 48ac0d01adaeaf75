/*
 * Anything that can report the ItemId it is known by.
 */
package app.trailing;

public interface Identifiable {
    ItemId getId();
}

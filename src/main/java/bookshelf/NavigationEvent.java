/*
 * Marker subtype of UiEvent for navigation events, with no members.
 */
package bookshelf;

public interface NavigationEvent extends UiEvent {
}

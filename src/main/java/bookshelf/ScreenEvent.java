/*
 * Marker subtype of UiEvent for screen events, with no members.
 */
package bookshelf;

public interface ScreenEvent extends UiEvent {
}

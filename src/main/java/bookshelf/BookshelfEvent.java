/*
 * Marker subtype of UiEvent that adds no members of its own.
 */
package bookshelf;

public interface BookshelfEvent extends UiEvent {
}

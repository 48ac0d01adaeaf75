package bookshelf;

/**
 * Common root type for all UI events; it declares no members.
 */
public interface UiEvent {
}

package addshelf;

/**
 * Root of the actions a shelf screen hands to its fragment (AddShelfAction and its cases).
 */
public interface ShelfAction {
}

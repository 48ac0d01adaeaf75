/*
 * Marker subtype of ShelfAction with no members of its own; ToUnpurchasedBooks implements it.
 */
package addshelf;

public interface AddShelfAction extends ShelfAction {
}

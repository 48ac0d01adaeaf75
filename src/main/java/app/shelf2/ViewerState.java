package app.shelf2;

/**
 * Root of the search shelf's state contracts (ViewerStateContract).
 */
public interface ViewerState {
}

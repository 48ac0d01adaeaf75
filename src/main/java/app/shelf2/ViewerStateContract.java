/*
 * Extends ViewerState without adding members, giving it another type name.
 */
package app.shelf2;

public interface ViewerStateContract extends ViewerState {
}

/*
 * Marker interface with no members; implementers share only this type.
 */
package app.shelf2;

public interface SearchScreenMode {
}

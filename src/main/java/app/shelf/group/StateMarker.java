package app.shelf.group;

/**
 * The root marker interface for the settings marker types. It has no members.
 */
public interface StateMarker{

}

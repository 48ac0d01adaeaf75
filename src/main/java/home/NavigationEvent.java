/*
 * Marker subtype of UiEvent for navigation events, declaring no members.
 */
package home;

public interface NavigationEvent extends UiEvent {
}

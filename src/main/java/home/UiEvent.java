/*
 * Empty root marker interface that LicenseEvent and NavigationEvent extend.
 */
package home;

public interface UiEvent {
}

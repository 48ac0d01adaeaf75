/*
 * Marker subtype of UiEvent for license events, such as ShowLicenseEvent.
 */
package home;

public interface LicenseEvent extends UiEvent {
}

/*
 * Emits a PermissionRequest holding the view model's current title, which may be null, on
 * eventBus.
 */
package app.onboarding

import onboarding.PermissionRequest

suspend fun PurchaseAction.collectAnalyticsEvent() {
    eventBus.emit(PermissionRequest(title))
}

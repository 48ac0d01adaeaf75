package onboarding

/**
 * The splash screen asks the OS for this permission (sent by PurchaseAction, handled by the
 * splash's event collector).
 */
data class PermissionRequest(val permission: String?)

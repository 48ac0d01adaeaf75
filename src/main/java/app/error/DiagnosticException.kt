package app.error

/**
 * A non-fatal report of how the splash screen's permission step ended (sent to Crashlytics).
 */
class DiagnosticException(message: String) : Exception(message)

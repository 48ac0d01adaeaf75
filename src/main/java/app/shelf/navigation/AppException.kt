/*
 * report logs ErrorReporter's last error code as a warning; it throws nothing and keeps no state.
 */
package app.shelf.navigation

import app.display.Logger2
import app.error.ErrorReporter

/** Written from its callers (the group shelf's ReportError menu event): reports the last error code an API answer kept. */
class AppException {
    fun report() {
        Logger2.warn("Error report", ErrorReporter.getLastErrorCode())
    }
}

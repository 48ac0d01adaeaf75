/*
 * Holds the three SQLite side-file suffixes as a static array for Java callers.
 */
package app.workdb

import androidx.work.Logger as WorkLogger

abstract class WorkDbPathHelper {
    companion object {
        init {
            WorkLogger.tagWithPrefix("WrkDbPathHelper")
        }

        @JvmField
        val sidecarSuffixes = arrayOf("-journal", "-shm", "-wal");
    }


}

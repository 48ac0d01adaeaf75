/*
 * A StateFlow always holds a value, so observers read the acquiring state at once and then see
 * each change.
 */
package repository

import kotlinx.coroutines.flow.StateFlow

/**
 * Whether the shelf is acquiring contents (a purchased book being fetched into the shelf); the
 * shelf activity starts and ends it, the shelf view models observe it.
 */
interface ContentsAcquisitionContract {
    fun isAcquiring(): StateFlow<Boolean>

    fun start()

    fun end()
}

/*
 * Immutable record of one captured event: its id, time, kind and optional decor structure.
 */
package app.capture

import app.structure.DecorViewWrapper

data class ContentCaptureEvent(
    val id: Int,
    val timestamp: Long,
    val type: EventType,
    val structureCompat: DecorViewWrapper?
)

/*
 * Turns an entry point into an analytics event with a fixed name and one parameter.
 */
package downloadevent

import analytics.AnalyticsEvent
import analytics.EventName
import analytics.ParamKey
import android.os.Bundle
import util.putParam

/** Analytics event: the downloaded books list was opened, with where it was opened from. */
data class DownloadedBooksEvent(val entryPoint: DownloadEntryPoint) : AnalyticsEvent {
    override val name = EventName.DOWNLOADED_BOOKS
    /**
     * This is a getter, so every read builds a new Bundle and changes to one never reach the next.
     */
    override val params: Bundle get() = Bundle().also {
        it.putParam(ParamKey.ENTRY_POINT, entryPoint.toAnalyticsValue())
    }
}

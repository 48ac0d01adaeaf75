/*
 * params builds a new Bundle on every read, holding only SELECT_FROM with the target's analytics
 * value, so changing one Bundle never affects the next.
 */
package app.shelf.analytics

import analytics.AnalyticsEvent
import analytics.EventName
import analytics.ParamKey
import android.os.Bundle
import util.putParam

/** Analytics event: the shelf selection was opened, with where it was opened from. */
data class ShelfSelectEvent(val selectFrom: ShelfSelectTarget) : AnalyticsEvent {
    override val name = EventName.SHELF_SELECT
    override val params: Bundle get() = Bundle().also {
        it.putParam(ParamKey.SELECT_FROM, selectFrom.toAnalyticsValue())
    }
}

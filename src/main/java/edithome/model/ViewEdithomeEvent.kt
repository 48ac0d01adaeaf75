/*
 * Defines a VIEW_EDITHOME analytics event whose parameters carry the selection source under
 * SELECT_FROM.
 */
package edithome.model

import analytics.AnalyticsEvent
import analytics.EventName
import analytics.ParamKey
import android.os.Bundle
import util.putParam

data class ViewEdithomeEvent(
    val selectFrom: EditHomeSelectFrom,
) : AnalyticsEvent {
    override val name = EventName.VIEW_EDITHOME

    /**
     * The getter builds a new Bundle on every read, so no two reads share one instance.
     */
    override val params: Bundle get() {
        val bundle = Bundle()
        bundle.putParam(ParamKey.SELECT_FROM, selectFrom.toAnalyticsValue())
        return bundle
    }
}

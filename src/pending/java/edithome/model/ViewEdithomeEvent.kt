package edithome.model

import analytics.AnalyticsEvent
import analytics.EventName
import analytics.EventParam
import android.os.Bundle
import app.workdb.CollectionsUtil

data class ViewEdithomeEvent(
    val selectFrom: EditHomeSelectFrom,
) : AnalyticsEvent {
    override val name = EventName.VIEW_EDITHOME

    /**
     * Builds a fresh bundle per call holding only the select-from parameter.
     */
    override fun getParams(): Bundle {
        val bundle = Bundle()
        CollectionsUtil.putParam(bundle, EventParam.SELECT_FROM, selectFrom.toAnalyticsValue())
        return bundle
    }
}

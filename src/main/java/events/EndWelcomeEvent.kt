/*
 * Analytics event for the end of welcome, carrying the chosen option as its SELECT parameter.
 */
package events

import analytics.AnalyticsEvent
import analytics.EventName
import analytics.ParamKey
import util.putParam

import android.os.Bundle

data class EndWelcomeEvent(val select: WelcomeChoice) : AnalyticsEvent {
    override val name = EventName.END_WELCOME
    /**
     * Built anew on every read.
     */
    override val params: Bundle get() = Bundle().also {
        it.putParam(ParamKey.SELECT, select.toAnalyticsValue())
    }
}

/*
 * Sends analytics events through an injected FirebaseAnalytics instance, passing each event's name
 * converted by toAnalyticsValue along with its params.
 */
package analytics

import com.google.firebase.analytics.FirebaseAnalytics
import analytics.AnalyticsEvent

/**
 * Android Context に依存しないアナリティクスロガー。
 * FirebaseAnalytics を注入で受け取り、[AnalyticsEvent] を送信する。
 */
class AnalyticsLogger(
    val firebaseAnalytics: FirebaseAnalytics,
) {
    fun logEvent(event: AnalyticsEvent) {
        firebaseAnalytics.logEvent(
            event.name.toAnalyticsValue(),
            event.params,
        )
    }
}

package app.providers

import analytics.AnalyticsLogger
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The bodies of the root-scope singletons of app.di; the id selects the instance made.
 * 13: FirebaseAnalytics, 14: AnalyticsLogger.
 */
class InstanceProvider(private val id: Int) : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any = when (id) {
        13 -> FirebaseAnalytics.getInstance(scope.get<Context>(Context::class, null, null))
        else -> AnalyticsLogger(scope.get<FirebaseAnalytics>(FirebaseAnalytics::class, null, null))
    }
}

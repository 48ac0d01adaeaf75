/*
 * Adds two singleton definitions to a Koin module at the root scope, one for FirebaseAnalytics and
 * one for AnalyticsLogger, each built by the FactoryHolder with the given number. The module must
 * be loaded into Koin before either type can be resolved.
 */
package app.di

import analytics.AnalyticsLogger
import app.list.FactoryHolder
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.qualifier._q

import com.google.firebase.analytics.FirebaseAnalytics

@OptIn(KoinInternalApi::class)
object AnalyticsDefinitions {

    @JvmField
    val module = Module().apply {
        indexPrimaryType(SingleInstanceFactory(BeanDefinition(_q("_root_"), FirebaseAnalytics::class, null, FactoryHolder(13), Kind.Singleton, emptyList())))
        indexPrimaryType(SingleInstanceFactory(BeanDefinition(_q("_root_"), AnalyticsLogger::class, null, FactoryHolder(14), Kind.Singleton, emptyList())))
    }
}

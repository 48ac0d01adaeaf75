package app.di

import analytics.AnalyticsLogger
import app.beans.BeanKind
import app.beans.BindingDefinition
import app.factories.SingletonFactory
import app.modules.ModuleBuilder
import app.providers.InstanceProvider
import app.scope.registry.ScopeDirectory

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsDefinitions {

    @JvmField
    val module = ModuleBuilder().apply {
        // Root-scope singletons, so every consumer shares one FirebaseAnalytics and one
        // AnalyticsLogger.
        register(SingletonFactory(BindingDefinition(ScopeDirectory.rootQualifier, FirebaseAnalytics::class, InstanceProvider(13), BeanKind.Singleton)))
        register(SingletonFactory(BindingDefinition(ScopeDirectory.rootQualifier, AnalyticsLogger::class, InstanceProvider(14), BeanKind.Singleton)))
    }
}

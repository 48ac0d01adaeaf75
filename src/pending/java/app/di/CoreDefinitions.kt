package app.di

import app.storage.DownloadManager
import app.storage.BookDatabase
import app.beans.BeanKind
import app.beans.BindingDefinition
import app.factories.SingletonFactory
import app.modules.ModuleBuilder
import app.providers.InstanceProvider
import app.scope.registry.ScopeDirectory

object CoreDefinitions {

    @JvmField
    val module = ModuleBuilder().apply {
        // Root-scope singletons, so downloads and the book database share one instance across the
        // app.
        register(SingletonFactory(BindingDefinition(ScopeDirectory.rootQualifier, DownloadManager::class, InstanceProvider(15), BeanKind.Singleton)))
        register(SingletonFactory(BindingDefinition(ScopeDirectory.rootQualifier, BookDatabase::class, InstanceProvider(16), BeanKind.Singleton)))
    }
}

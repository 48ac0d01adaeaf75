/*
 * Adds singleton definitions for DownloadManager and BookDatabase to a Koin module at the root
 * scope, built by FactoryHolder(15) and FactoryHolder(16). SingleInstanceFactory creates each one
 * once per Koin container and then returns that same instance.
 */
package app.di

import app.storage.DownloadManager
import app.storage.BookDatabase
import app.list.FactoryHolder
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier._q

@OptIn(KoinInternalApi::class)
object CoreDefinitions {

    @JvmField
    val module = Module().apply {
        indexPrimaryType(SingleInstanceFactory(BeanDefinition(_q("_root_"), DownloadManager::class, null, FactoryHolder(15), Kind.Singleton, emptyList())))
        indexPrimaryType(SingleInstanceFactory(BeanDefinition(_q("_root_"), BookDatabase::class, null, FactoryHolder(16), Kind.Singleton, emptyList())))
    }
}

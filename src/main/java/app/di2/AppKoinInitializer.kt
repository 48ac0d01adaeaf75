/*
 * Sets up the Koin container for the app. One callable class serves both as a module declaration
 * and as the KoinApplication start-up configuration, and the variant number picks which. With
 * variant 0 the receiver is a Koin Module, and the given Context is registered as a singleton
 * root-scope definition: as Application, also indexed under Context, when it is an Application,
 * and otherwise as Context only. With any other variant the receiver is a KoinApplication. The
 * class builds a variant-0 instance to declare the context module and loads it first. It then
 * loads the app module filled by ReaderModuleConfig together with four shared definition modules,
 * timing that load when INFO logging is on.
 */
package app.di2

import android.app.Application
import android.content.Context
import app.di.AnalyticsDefinitions
import app.di.CoreDefinitions
import appmodules.DataDefinitions
import appmodules.ServiceDefinitions
import app.closure.ReaderModuleConfig
import jp.telbevo.reader.di.AppModule
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.core.qualifier._q
import org.koin.ext.getFullName
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.DurationUnit
import kotlin.time.TimeSource

/**
 * variant 0: Android Context を定義するモジュール、それ以外: Koin の起動設定
 */
@OptIn(KoinInternalApi::class)
class AppKoinInitializer(
    private val context: Context,
    private val variant: Int
) : (Any?) -> Any? {

    override fun invoke(receiver: Any?): Any? {
        when (variant) {
            0 -> {
                // The cast throws ClassCastException if the receiver is not a Module, so variant 0
                // must only be invoked with a Module.
                val module = receiver as Module
                val rootQualifier = _q("_root_")
                if (context is Application) {
                    // The factory lambda is a ContextDefinition with variant 0, which returns the
                    // context cast to Application when the single instance is created.
                    val beanDefinition = BeanDefinition(
                        rootQualifier,
                        Application::class,
                        null,
                        ContextDefinition(context, 0),
                        Kind.Singleton,
                        emptyList()
                    )
                    val factory: InstanceFactory<*> = SingleInstanceFactory(beanDefinition)
                    // Adding Context to secondaryTypes and putting a second mapping lets a Context
                    // lookup resolve to the same single instance as an Application lookup, without
                    // a second factory.
                    module.indexPrimaryType(factory)
                    // Context 型でも解決できるように登録する
                    val contextClass = Context::class
                    val definition = factory.beanDefinition
                    definition.secondaryTypes = definition.secondaryTypes + contextClass
                    val scopeQualifier = definition.scopeQualifier
                    val builder = StringBuilder()
                    // The key has the form type name, qualifier and scope qualifier joined by
                    // colons, with an empty middle part for no qualifier, giving
                    // android.content.Context::_root_.
                    builder.append(contextClass.getFullName()).append(':').append("").append(':')
                    val mapping = builder.append(scopeQualifier).toString()
                    module.mappings.put(mapping, factory)
                } else {
                    val beanDefinition = BeanDefinition(
                        rootQualifier,
                        Context::class,
                        null,
                        ContextDefinition(context, 1),
                        Kind.Singleton,
                        emptyList()
                    )
                    module.indexPrimaryType(SingleInstanceFactory(beanDefinition))
                }
                return Unit
            }
            else -> {
                val koinApp = receiver as KoinApplication
                val container = koinApp.koin
                val logger = container.logger
                val info = Level.INFO
                // The message is only displayed when the logger's level is INFO or lower, so at
                // WARNING or above nothing is logged.
                if (logger.level <= info) {
                    logger.display(info, "[init] declare Android Context")
                }

                // rootScope 用モジュール（Android Context など）
                val contextModuleDeclaration = AppKoinInitializer(context, 0)
                val contextModule = Module()
                contextModuleDeclaration.invoke(contextModule)
                // The context module is loaded on its own call, before the app modules, with
                // override allowed.
                container.loadModules(listOf(contextModule), true)

                // アプリケーション全体のモジュールをロードする。
                AppModule()
                val appDefinitions = ReaderModuleConfig(4)
                val appModule = Module()
                appDefinitions.invoke(appModule)
                val modules = listOf(
                    appModule,
                    CoreDefinitions.module,
                    DataDefinitions.module,
                    ServiceDefinitions.module,
                    AnalyticsDefinitions.module
                )
                // Overriding of the app modules is allowed, KoinApplication's default (its flag has
                // no public getter). The context module above always allows it.
                val allowOverride = true
                if (logger.level <= info) {
                    val start = TimeSource.Monotonic.markNow()
                    container.loadModules(modules, allowOverride)
                    val elapsed = start.elapsedNow()
                    // The count is the size of the whole instance registry, so it includes the
                    // context module's mappings as well as the modules timed here.
                    val count = (container.instanceRegistry.instances as ConcurrentHashMap<*, *>).size
                    logger.log(
                        info,
                        "Started $count definitions in ${elapsed.toDouble(DurationUnit.MICROSECONDS) / 1000.0} ms"
                    )
                } else {
                    container.loadModules(modules, allowOverride)
                }
                return Unit
            }
        }
    }
}

package app.di2

import android.app.Application
import android.content.Context
import app.di.AnalyticsDefinitions
import app.di.CoreDefinitions
import appmodules.DataDefinitions
import appmodules.ServiceDefinitions
import definition.BeanDefinition
import definition.DefinitionKind
import definitions.DefinitionsBlock
import instance.InstanceFactory
import instance.SingleInstanceFactory
import jp.telbevo.reader.di.AppModule
import koinapp.KoinAppDeclaration
import koinmodule.ModuleBuilder
import level.Level
import logger.Logger
import app.scope.registry.ScopeRegistry
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.DurationUnit
import kotlin.time.TimeSource

/**
 * variant 0: Android Context を定義するモジュール、それ以外: Koin の起動設定
 */
class AppKoinInitializer(
    private val context: Context,
    private val variant: Int
) : (Any?) -> Any? {

    /**
     * Variant 0 fills a ModuleBuilder with the Android Context definition, and any other variant
     * configures a KoinAppDeclaration. A receiver of the wrong type for the variant fails the cast
     * with ClassCastException.
     */
    override fun invoke(receiver: Any?): Any? {
        when (variant) {
            0 -> {
                val module = receiver as ModuleBuilder
                val rootQualifier = ScopeRegistry.rootQualifier
                // An Application is registered under Application and then also bound to Context. A
                // plain Context is registered only under Context.
                if (context is Application) {
                    val beanDefinition = BeanDefinition(
                        rootQualifier,
                        Application::class,
                        ContextDefinition(context, 0),
                        DefinitionKind.Singleton
                    )
                    val factory: InstanceFactory = SingleInstanceFactory(beanDefinition)
                    module.addFactory(factory)
                    // Context 型でも解決できるように登録する
                    val contextClass = Context::class
                    val definition = factory.beanDefinition
                    // The Context binding is added after addFactory, so the factory's primary
                    // registration stays Application::class.
                    definition.secondaryTypes = (definition.secondaryTypes as List<*>) + contextClass
                    val scopeQualifier = definition.scopeQualifier
                    val builder = StringBuilder()
                    // This builds the lookup key for the secondary Context binding, which is the
                    // type, ':' separators and the scope qualifier. It must match the key format
                    // the container uses for resolution, or Context lookups will miss this
                    // factory.
                    com.google.android.gms.internal.measurement.a_2.A(contextClass, builder, ':', "", ':')
                    val mapping = builder.append(scopeQualifier).toString()
                    module.mappings.put(mapping, factory)
                } else {
                    val beanDefinition = BeanDefinition(
                        rootQualifier,
                        Context::class,
                        ContextDefinition(context, 1),
                        DefinitionKind.Singleton
                    )
                    module.addFactory(SingleInstanceFactory(beanDefinition))
                }
                return Unit
            }
            else -> {
                val koinApp = receiver as KoinAppDeclaration
                val container = koinApp.koin
                val logger = container.logger
                val info = Level.INFO
                // Logging runs only when the logger's level is INFO or finer.
                if ((logger.level as Level) <= info) {
                    logger.display(info, "[init] declare Android Context")
                }

                // rootScope 用モジュール（Android Context など）
                val contextModuleDeclaration = AppKoinInitializer(context, 0)
                val contextModule = ModuleBuilder()
                contextModuleDeclaration.invoke(contextModule)
                // The context module is loaded first and with override allowed, so the later app
                // modules can depend on Context.
                container.loadModules(listOf(contextModule), true)

                // アプリケーション全体のモジュールをロードする。
                AppModule()
                val appDefinitions = DefinitionsBlock(4)
                val appModule = ModuleBuilder()
                appDefinitions.invoke(appModule)
                val modules = listOf(
                    appModule,
                    CoreDefinitions.module,
                    DataDefinitions.module,
                    ServiceDefinitions.module,
                    AnalyticsDefinitions.module
                )
                // Overriding of the app modules follows the declaration's allowOverride setting.
                // The context module above always allows it.
                val allowOverride = koinApp.allowOverride
                if ((logger.level as Level) <= info) {
                    // The load is timed only when INFO logging is on, so the elapsed time is
                    // measured around loadModules alone.
                    val start = TimeSource.Monotonic.markNow()
                    container.loadModules(modules, allowOverride)
                    val elapsed = start.elapsedNow()
                    // The count is every instance in the registry after loading, including the
                    // context definitions.
                    val count = (container.instanceRegistry.instances as ConcurrentHashMap<*, *>).size
                    Logger.log(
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

/*
 * The module is created and filled by ReaderModuleConfig when the object first loads, then shared;
 * Java sees it as a static field.
 */
package appmodules

import app.closure.ReaderModuleConfig
import org.koin.core.module.Module

/**
 * The push service's definitions: TrackingService, the push SDK repository and its holders, the
 * application CoroutineScope and PushDependencies (ReaderModuleConfig case 23).
 */
object ServiceDefinitions {

    @JvmField
    val module = Module().also { ReaderModuleConfig(23).invoke(it) }
}

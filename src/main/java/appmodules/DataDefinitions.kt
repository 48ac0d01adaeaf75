/*
 * Fills one Koin module on first use through ReaderModuleConfig; @JvmField lets Java read it as a
 * static field.
 */
package appmodules

import app.closure.ReaderModuleConfig
import org.koin.core.module.Module

/**
 * The screens' state definitions: TopAppBarState and the definitions scoped to the shelf and the
 * shelf detail config compose activities (ReaderModuleConfig case 24).
 */
object DataDefinitions {

    @JvmField
    val module = Module().also { ReaderModuleConfig(24).invoke(it) }
}

/*
 * Supplies the single Logger bound to ModuleLogger.UNIFIED; the private constructor keeps INSTANCE
 * as the only instance.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

public final class UnifiedLogger extends Logger {
    public static final UnifiedLogger INSTANCE = new UnifiedLogger();
    private static final ModuleLogger module = ModuleLogger.UNIFIED;

    private UnifiedLogger() {
    }

    @Override
    public ModuleLogger getModule() {
        return module;
    }
}

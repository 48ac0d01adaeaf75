/*
 * Supplies the single Logger bound to ModuleLogger.MAM; the private constructor leaves INSTANCE as
 * the only instance.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

public final class MAMLogger extends Logger {
    public static final MAMLogger INSTANCE = new MAMLogger();
    private static final ModuleLogger module = ModuleLogger.MAM;

    private MAMLogger() {}

    @Override
    public ModuleLogger getModule() {
        return module;
    }
}

/*
 * Supplies the single Logger bound to ModuleLogger.DATA_CLOUD; the private constructor keeps
 * INSTANCE as the only instance.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

public final class DataCloudLogger extends Logger {
    public static final DataCloudLogger INSTANCE = new DataCloudLogger();
    private static final ModuleLogger module = ModuleLogger.DATA_CLOUD;

    private DataCloudLogger() {
    }

    @Override
    public ModuleLogger getModule() {
        return module;
    }
}

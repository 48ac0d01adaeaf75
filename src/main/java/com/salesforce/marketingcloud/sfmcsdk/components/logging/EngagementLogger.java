/*
 * Supplies the single Logger bound to ModuleLogger.ENGAGEMENT; the private constructor keeps
 * INSTANCE as the only instance.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

public final class EngagementLogger extends Logger {
    public static final EngagementLogger INSTANCE = new EngagementLogger();
    private static final ModuleLogger module = ModuleLogger.ENGAGEMENT;

    private EngagementLogger() {}

    @Override
    public ModuleLogger getModule() {
        return module;
    }
}

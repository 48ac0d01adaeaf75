/*
 * Supplies the single Logger bound to ModuleLogger.PUSH; the private constructor keeps INSTANCE as
 * the only instance.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

public final class PushLogger extends Logger {
    public static final PushLogger INSTANCE = new PushLogger();
    private static final ModuleLogger module = ModuleLogger.PUSH;

    private PushLogger() {
    }

    @Override
    public ModuleLogger getModule() {
        return module;
    }
}

/*
 * Supplies the single Logger bound to ModuleLogger.PERSONALIZATION; the private constructor keeps
 * INSTANCE as the only instance of the class.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

public final class PersonalizationLogger extends Logger {
    public static final PersonalizationLogger INSTANCE = new PersonalizationLogger();
    private static final ModuleLogger module = ModuleLogger.PERSONALIZATION;

    private PersonalizationLogger() {
    }

    @Override
    public ModuleLogger getModule() {
        return module;
    }
}

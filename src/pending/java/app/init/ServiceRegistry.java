/*
 * When the class initializes, it registers four HolderLoader suppliers with ErrorReporter in a
 * fixed order: provider, service, component, then repository. It keeps the handles returned for
 * service and component.
 */
package app.init;

import registry.RegisteredService;

import reporting.ErrorReporter;

import workers.ServiceConstants;

/**
 * サービスの登録定義.
 */
public abstract class ServiceRegistry {
    public static final RegisteredService secondService;
    public static final RegisteredService firstService;

    static {
        ErrorReporter.register(new HolderLoader(3));
        firstService = ErrorReporter.register(new HolderLoader(0));
        secondService = ErrorReporter.register(new HolderLoader(1));
        // ServiceConstants のクラス初期化のために参照する
        int value = ServiceConstants.value;
        ErrorReporter.register(new HolderLoader(2));
    }
}

/*
 * Exposes the six module logger singletons as static fields and adds static d, w and e shortcuts.
 * The shortcuts take the message as a Kotlin Function0 supplier rather than a built string.
 * Callers can reach a specific module through a field such as SdkLogger.Push.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

public final class SdkLogger {

    public static final DataCloudLogger DataCloud;
    public static final EngagementLogger Engagement;
    public static final MAMLogger MAM;
    public static final PersonalizationLogger Personalization;
    public static final PushLogger Push;
    public static final SdkLogger INSTANCE = new SdkLogger();
    public static final UnifiedLogger Unified;

    static {
        // Each field copies its module's INSTANCE while SdkLogger initializes, and a static method
        // call triggers that initialization first, so Unified is set before any shortcut uses it.
        EngagementLogger engagementLogger = EngagementLogger.INSTANCE;
        Engagement = engagementLogger;
        DataCloudLogger dataCloudLogger = DataCloudLogger.INSTANCE;
        DataCloud = dataCloudLogger;
        PersonalizationLogger personalizationLogger = PersonalizationLogger.INSTANCE;
        Personalization = personalizationLogger;
        UnifiedLogger unifiedLogger = UnifiedLogger.INSTANCE;
        Unified = unifiedLogger;
        PushLogger pushLogger = PushLogger.INSTANCE;
        Push = pushLogger;
        MAMLogger mAMLogger = MAMLogger.INSTANCE;
        MAM = mAMLogger;
    }

    private SdkLogger() {
    }
    // The SDK-wide log calls go to the unified module logger.
    public static void d(String tag, kotlin.jvm.functions.Function0<String> msg) {
        Unified.d(tag, msg);
    }

    public static void w(String tag, kotlin.jvm.functions.Function0<String> msg) {
        // The two-argument warning passes a null throwable to the three-argument Unified.w, so
        // both overloads share one path.
        Unified.w(tag, null, msg);
    }

    public static void w(String tag, Throwable throwable, kotlin.jvm.functions.Function0<String> msg) {
        Unified.w(tag, throwable, msg);
    }

    public static void e(String tag, Throwable throwable, kotlin.jvm.functions.Function0<String> msg) {
        Unified.e(tag, throwable, msg);
    }
}

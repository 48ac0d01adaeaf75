/*
 * Lists each call site that can begin a DRM sign-in step, named as class_method.
 */
package app.display;

/**
 * The caller that started the last DRM sign-in step (MarlinManager.lastCall / loginSource), sent
 * with crash reports by its ordinal. Written from its callers.
 */
public enum LoginSource {
    /**
     * Ordinal 0 means no caller was recorded; because reports carry ordinals, new constants belong
     * at the end so older numbers keep their meaning.
     */
    unknown,
    DelegateViewer_run,
    DownloadManager_getDrmLicense,
    DrmLicenseManager_initializeMarlin,
    LoginWebViewActivity_OnCreate,
    LoginWebViewActivity_OnSetUserID,
    LoginWebViewActivity_OnSetUserInfo,
    MainProcessActivity_PasswardInputPosiListener,
    MainProcessActivity_performLoginProcess,
    PushControl_sendDeviceToken,
    PushControl_setAssocPushDevice,
    PushControl_setDisAssocPushDevice,
    PushControl_setEnablePush,
    PushControl_startPush,
    ShelfManager_cleanSampleAfterSynchronization,
    ShelfManager_removePhysicalAllAsync,
    WebPageViewActivity_OnSetUserID,
    WebPageViewActivity_OnSetUserInfo
}

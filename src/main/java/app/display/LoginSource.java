package app.display;

/** The call site that last asked for a login or a DRM step (MarlinManager.lastCall). */
public enum LoginSource {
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

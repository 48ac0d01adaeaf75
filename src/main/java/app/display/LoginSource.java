package app.display;

/**
 * Which code last reset or used the DRM registration of the account (MarlinManager.lastCall); its
 * ordinal goes to the crash reports.
 */
public enum LoginSource {
    unknown,
    LoginWebViewActivity_OnCreate,
    LoginWebViewActivity_OnSetUserID,
    LoginWebViewActivity_OnSetUserInfo,
    WebPageViewActivity_OnSetUserID,
    WebPageViewActivity_OnSetUserInfo,
    MainProcessActivity_PasswardInputPosiListener,
    MainProcessActivity_performLoginProcess,
    DelegateViewer_run,
    DownloadManager_getDrmLicense,
    DrmLicenseManager_initializeMarlin,
    PushControl_sendDeviceToken,
    PushControl_setAssocPushDevice,
    PushControl_setDisAssocPushDevice,
    PushControl_setEnablePush,
    PushControl_startPush,
    ShelfManager_cleanSampleAfterSynchronization,
    ShelfManager_removePhysicalAllAsync
}

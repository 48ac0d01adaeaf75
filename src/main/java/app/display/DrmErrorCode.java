/*
 * Names each DRM SDK step whose failure can be recorded, one constant per call or call variant.
 */
package app.display;

/**
 * The DRM SDK call that failed last (MarlinManager.lastStep), sent with crash reports by its
 * ordinal. Written from its callers; MarlinManager also names it ErrorSource.
 */
public enum DrmErrorCode {
    /**
     * Ordinal 0 is the default; reports carry ordinals, so inserting or reordering constants
     * shifts what every later number means.
     */
    unknown,
    Runtime_setProperty,
    Runtime_InitializeEx,
    Runtime_shutdown,
    Engine_personalize,
    Engine_processServiceToken,
    Engine_processServiceToken_BB,
    Engine_TransactionListener,
    Engine_TransactionListener_BB,
    LicenseStore_addLicense,
    LicenseStore_removeLicense,
    ProxyManager_setHttpProxy,
    MediaStream_new,
    MediaStream_getSize,
    MediaStream_seek,
    MediaStream_tell,
    MediaStream_tell_seek,
    MediaStream_read_arg1,
    MediaStream_read_arg3
}

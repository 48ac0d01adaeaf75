// Stand-in for the push SDK's status-change callback (the SDK, biz.quataren, is not served by any
// public registry).
package biz.quataren.push.android.sdk;

public interface ChangePushStatusListener {
    void changeStatusFailed(boolean isShowDialog);

    void changeStatusSucceeded(boolean isShowDialog);
}

/*
 * Callback with one notification for success and one for cancellation, neither of which carries
 * data.
 */
package jp.telbevo.reader.shelf;

public interface LockShelfListener {
    void onNotifySuccess();

    void onNotifyCancel();
}

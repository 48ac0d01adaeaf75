/*
 * A single Runnable that, on run, switches on the kind fixed at construction, casts target to the
 * class that kind needs and performs one deferred action. The actions are: finishing a shelf
 * config screen, refreshing a viewer layout, applying a coupon, leaving a download dialog for the
 * shelf, checking membership and reporting to a launcher's handler, refreshing a title's volume
 * list, and reloading a web view. Kinds without a case do nothing. Kinds 24 and 25 call BookApi
 * and GroupViewDatabaseAccess synchronously on whatever thread executes run.
 */
package app.ui.events;

import app.afterreading.AfterReadingLauncher;
import app.afterreading.DelegateViewer;
import app.afterreading.LaunchSource;
import app.afterreading.ViewerBook;
import app.dialog.DownloadDialogFragment;
import app.display.DeviceUtil;
import app.error.ApiException;
import app.prefs.AccountInfo;
import app.prefs.TitleVolumeStore;
import app.storage.AccessErrorHandler;
import app.storage.PreferenceManager2;
import app.storage.BookApi;
import app.storage.PreferenceKey;
import app.storage.ReaderModel;
import app.tasks.DelayedRunnable2;
import app.ui.listeners.ViewerController;
import app.webpage.MemberCompleteListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.text.DateFormat;
import java.util.Date;

import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.shelf.AfterReadingActivity;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.GroupViewDatabaseAccess;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity;

/**
 * Runs one deferred action chosen by kind; target must match the type that kind casts to. (The
 * library runnables R8 had merged into this class stay in their libraries.)
 */
public final class RunnableDispatcher implements Runnable {

    public final int kind;
    public final Object target;

    public RunnableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The book API and activity arguments are not stored; this always builds a kind 9 runnable
     * that fetches the coupon offer for the given book (BookApi.applyCoupon).
     */
    public RunnableDispatcher(BookApi bookApi, BSFragmentActivity activity, ViewerBook viewerBook) {
        this.kind = 9;
        this.target = viewerBook;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 3: {
                BSShelfDetailConfigComposeActivity configActivity = (BSShelfDetailConfigComposeActivity) target;
                configActivity.getMBSShelfDetailConfigFragmentInstance().scrollPreferenceBottom();
                configActivity.closeLoadingView();
                return;
            }
            case 6: {
                ViewerController viewerController = (ViewerController) target;
                if (viewerController.topBar != null) {
                    viewerController.updateLayout();
                    return;
                }
                return;
            }
            case 9:
                BookApi.applyCoupon((ViewerBook) target);
                return;
            case 16: {
                DownloadDialogFragment dialogFragment = (DownloadDialogFragment) target;
                // Once the dialog has been cancelled, the whole action is dropped: no broadcast,
                // navigation or dismissal.
                if (!dialogFragment.cancelled) {
                    // putExtra changes the shared cancelIntent itself, so the coupon_from extra
                    // stays on it for any later send of the same Intent.
                    dialogFragment.cancelIntent.putExtra("coupon_from", LaunchSource.FROM_STORE);
                    dialogFragment.getActivity().sendBroadcast(dialogFragment.cancelIntent);
                    Intent intent = new Intent(dialogFragment.getActivity(), BSFragmentComposeActivity.class);
                    // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing shelf
                    // activity is brought forward instead of a new one being stacked.
                    intent.addFlags(131072);
                    dialogFragment.startActivity(intent);
                    dialogFragment.getActivity().overridePendingTransition(2130771998, 2130771997);
                    // dismissAllowingStateLoss avoids the exception a plain dismiss throws when
                    // the activity state has already been saved.
                    dialogFragment.dismissAllowingStateLoss();
                    // Only an AfterReadingActivity host is finished; any other host stays in the
                    // back stack under the shelf.
                    if (dialogFragment.getActivity() instanceof AfterReadingActivity) {
                        dialogFragment.getActivity().finish();
                        return;
                    }
                    return;
                }
                return;
            }
            case 24: {
                AfterReadingLauncher afterReadingLauncher = (AfterReadingLauncher) target;
                // These stay null and 0 unless an ApiException is caught, so a message with what 0
                // and no data means the check passed or was skipped.
                Bundle bundle = null;
                Object messageObj = null;
                int what = 0;
                // For an account that is not the correct one, no check is made and a what-0
                // message is still sent.
                if (AccountInfo.INSTANCE.isCorrectAccount()) {
                    ReaderModel readerModel = new ReaderModel();
                    readerModel.pageIndex = ApiHttpClient.READ_TIMEOUT_MS;
                    try {
                        // A stored error_need_login flag short-circuits the check by throwing with
                        // error code "30000".
                        if (PreferenceManager2.getInstance().getBoolean2("error_need_login", false, PreferenceKey.SHELF_PREFERNCE)) {
                            throw new ApiException("30000", 0);
                        }
                        // When offline nothing is thrown, so the handler receives what 0.
                        if (DeviceUtil.isOnline(afterReadingLauncher.getContext())) {
                            boolean accessError;
                            try {
                                BookApi.getInstance().getClass();
                                // Only a failed membership check whose parsed error code
                                // AccessErrorHandler classes as an access error raises an
                                // ApiException. Any exception here, e.g. a NumberFormatException
                                // from a non-numeric code, counts as no error.
                                if (!BookApi.checkMembership(readerModel)) {
                                    accessError = AccessErrorHandler.isAccessErrorCode(Integer.parseInt(readerModel.response.getErrorCode()));
                                } else {
                                    accessError = false;
                                }
                            } catch (Exception e) {
                                accessError = false;
                            }
                            if (accessError) {
                                throw new ApiException(readerModel.response.getErrorCode(), 0);
                            }
                        }
                    } catch (ApiException e) {
                        // If no response was recorded, as can happen on the "30000" path, no
                        // bundle is attached; obj is the exception message, or the string "null"
                        // when it has none.
                        if ((readerModel != null ? readerModel.response : null) != null) {
                            bundle = new Bundle();
                            bundle.putString("ContextErrorCode", readerModel.response.getErrorCode());
                            bundle.putString("ContextErrorMessage", readerModel.response.getErrorMessage());
                        }
                        messageObj = String.valueOf(e.getMessage());
                        what = 1;
                    }
                }
                Message message = new Message();
                message.what = what;
                message.obj = messageObj;
                if (bundle != null) {
                    message.setData(bundle);
                }
                // The message is sent whether the check passed, was skipped or failed with an
                // ApiException.
                afterReadingLauncher.getHandler().sendMessage(message);
                return;
            }
            case 25: {
                DelayedRunnable2 delayedRunnable2 = (DelayedRunnable2) target;
                // The title ID is read from the DelayedRunnable2's own target, which must be a
                // DelegateViewer.
                String titleID = ((DelegateViewer) delayedRunnable2.target).contents.getTitleID();
                TitleVolumeStore.INSTANCE.getClass();
                Date date = new Date();
                DateFormat dateFormat = TitleVolumeStore.hourFormat;
                String formattedDate = dateFormat.format(date);
                PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
                PreferenceKey preferenceKey = PreferenceKey.TITLE_VOLUME_PREFERENCE;
                // The stored stamp per title defaults to "1970-01-01 00:00:00"; the fetch is
                // skipped only when the stamp equals the current time formatted by hourFormat.
                if (!preferenceManager.getString2(titleID, "1970-01-01 00:00:00", preferenceKey).equals(formattedDate)) {
                    BookApi.getInstance().getClass();
                    ReaderModel session = BookApi.getSession();
                    session.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
                    // The stamp is written and committed only when the server list is non-null, so
                    // a failed fetch is retried on the next run.
                    if (GroupViewDatabaseAccess.getTitleVolumeSmallListFromServer(session, titleID, 0, null, false, false) != null) {
                        Date updatedDate = new Date();
                        // A fresh Date is formatted here, so the stamp records the time after the
                        // fetch returned.
                        PreferenceManager2.getInstance().putString(titleID, dateFormat.format(updatedDate), preferenceKey);
                        PreferenceManager2.getInstance().commitPreferences(preferenceKey);
                    }
                }
                return;
            }
            case 28: {
                MemberCompleteListener memberCompleteListener = (MemberCompleteListener) target;
                // The activity and its webView are read when the runnable runs, not when it is
                // built.
                memberCompleteListener.activity.webView.reload();
                return;
            }
        }
    }
}

package app.storage;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;

import app.helper.PreferenceEditor;
import app.license.BookLicenseChecker;
import app.parcel.ReviewCallback;
import app.parcel.ReviewException;
import app.parcel.ReviewInfo;
import app.parcel.ReviewManagerImpl;
import app.review.AppConfig;
import app.review.ReviewRequestTask;
import app.review.ReviewService;
import app.reviewcodes.ReviewErrorCodes;
import app.ui.events.DelayedAction;

/**
 * Singleton that requests in-app review info on start; the outcome is handled by DelayedAction
 * kind 5.
 */
public final class ReviewManager extends ManagerBase {
    public static ReviewManager instance = null;
    public BookLicenseChecker dialogHolder = null;
    public ReviewInfo reviewInfo = null;
    public ReviewConfig reviewController = null;

    public ReviewManager() {
    }

    public static ReviewManager getInstance() {
        if (instance == null) {
            ReviewManager obj = new ReviewManager();
            obj.reviewController = null;
            obj.reviewInfo = null;
            obj.dialogHolder = null;
            instance = obj;
        }
        return instance;
    }

    @Override
    public final void start(Context context) {
        super.start(context);
        // The application context is preferred so the review manager does not hold the activity;
        // the passed context is the fallback.
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            ctx = context;
        }
        Object[] logArgs = new Object[1];
        ReviewManagerImpl managerImpl = new ReviewManagerImpl(ctx);
        // Each start replaces reviewController, dropping any earlier controller.
        ReviewManagerImpl impl = (ReviewManagerImpl) (this.reviewController = new ReviewConfig(managerImpl)).manager;
        logArgs[0] = impl.packageName;
        AppConfig logger = ReviewManagerImpl.logger;
        logger.info("requestInAppReview (%s)", logArgs);
        ReviewService reviewService = impl.service;
        Task task;
        // With no review service, the task fails right away with code -1, so the completion
        // listener runs either way.
        if (reviewService == null) {
            Object[] noArgs = new Object[0];
            // Priority 6 is Log.ERROR; the message is logged only when the PlayCore tag allows
            // that level.
            if (Log.isLoggable("PlayCore", 6)) {
                AppConfig.log(logger.tag, "Play Store app is either not installed or not the official version", noArgs);
            }
            Locale locale = Locale.getDefault();
            Integer errorCode = -1;
            HashMap messages = ReviewErrorCodes.messages;
            Integer lookupCode = -1;
            // If code -1 has no entry in the messages table, the detail part of the text is empty.
            String message = String.format(locale, "Review Error(%d): %s", errorCode,
                    !messages.containsKey(lookupCode) ? ""
                    : PreferenceEditor.concat((String) messages.get(lookupCode),
                    " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#",
                    (String) ReviewErrorCodes.anchors.get(lookupCode), ")"));
            Status status = new Status(-1, message);
            task = Tasks.forException(new ReviewException(status));
        } else {
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
            ReviewCallback reviewCallback = new ReviewCallback(impl, taskCompletionSource, taskCompletionSource);
            ReviewRequestTask requestTask = new ReviewRequestTask(reviewService, taskCompletionSource, taskCompletionSource, reviewCallback);
            // The request runs on the service's handler thread; its result comes back through
            // taskCompletionSource.
            reviewService.getHandler().post(requestTask);
            task = taskCompletionSource.getTask();
        }
        task.addOnCompleteListener(new DelayedAction(this, 5));
    }
}

/*
 * Singleton that prepares an in-app review when started. It creates the Play review manager,
 * preferring the application context, and wraps it in a ReviewConfig. It then requests review flow
 * info and hands completion to a DelayedAction. reviewInfo and dialogHolder start null.
 */
package app.storage;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.review.ReviewDialogHolder;
import app.ui.events.DelayedAction;

public final class ReviewManager extends ManagerBase {
    public static ReviewManager instance = null;
    public ReviewDialogHolder dialogHolder = null;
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
        // super.start records the context and sets started before the review manager is created.
        super.start(context);
        Context ctx = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        if (ctx == null) {
            ctx = context;
        }
        com.google.android.play.core.review.ReviewManager managerImpl = ReviewManagerFactory.create(ctx);
        // Each start() replaces reviewController with one built on the newly created manager.
        this.reviewController = new ReviewConfig(managerImpl);
        // Without the Play Store the task fails, so the completion listener runs either way.
        Task task = managerImpl.requestReviewFlow();
        task.addOnCompleteListener(new DelayedAction(this, 5));
    }
}

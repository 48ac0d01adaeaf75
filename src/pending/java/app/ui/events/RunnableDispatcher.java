package app.ui.events;

import app.activity.ActivityTask;
import app.activity.PendingRunnableHolder;
import app.actionmode.ActionModeHolder;
import app.afterreading.AfterReadingLauncher;
import app.afterreading.DelegateViewer;
import app.afterreading.LaunchSource;
import app.afterreading.ViewerBook;
import app.animation.DurationScaleListener;
import app.animation.FrameAnimationHandler;
import app.animation.RunnableFrameCallback;
import app.animation.SpringAnimator;
import app.animation.SpringConfig;
import app.animation.SpringState;
import app.api.ApiRequest;
import app.callbacks.LoadCallback;
import app.common.ChoreographerHolder;
import app.common.EmojiMetadata;
import app.common.ListenerHolder;
import app.common.TaskHandle;
import app.compose.ComposeTask;
import app.compose.SemanticsChecker;
import app.dialog.DownloadDialogFragment;
import app.display.DeviceUtil;
import app.download.DownloadTask;
import app.emoji.FontMetadataLoader;
import app.error.ApiException;
import app.fontrequest.FontResult;
import app.fonts.FontLoader;
import app.overlay.OverlayHolder;
import app.prefs.AccountInfo;
import app.prefs.TitleVolumeStore;
import app.session.RefreshTask;
import app.session.Session;
import app.session.SessionHolder;
import app.session.TaskCoordinator;
import app.state.TaskState;
import app.state.ToggleFlag;
import app.storage.AccessErrorHandler;
import app.storage.PreferenceManager2;
import app.storage.BookApi;
import app.storage.PreferenceKey;
import app.storage.ReaderModel;
import app.support.MultiTypeHelper;
import app.tasks.DelayedRunnable2;
import app.timing.Ticker;
import app.trace.TraceHelper;
import app.transition.SeekController;
import app.transition.SeekEndListener;
import app.transition.TransitionEvents;
import app.transition.TransitionGroup;
import app.transition.TransitionNode;
import app.typeface.TypefaceProvider;
import app.ui.listeners.ViewerController;
import app.webpage.MemberCompleteListener;
import app.work.TaskScheduler;
import app.workdb.CollectionsUtil;
import app.workers.WorkTaskScheduler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.view.ActionMode;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.collection.SimpleArrayMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.salesforce.marketingcloud.pushfeature.WhenReadyHandler;
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobDispatcher;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.telbevo.reader.control.helper.Token;
import jp.telbevo.reader.shelf.AfterReadingActivity;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.GroupViewDatabaseAccess;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity;

/**
 * Runs one deferred action chosen by kind; target must match the type that kind casts to.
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
     * that opens the given book.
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
            case 0:
                ((ClearTextDelegate) target).animateIcon(true);
                return;
            case 1: {
                DropdownMenuDelegate dropdownDelegate = (DropdownMenuDelegate) target;
                // The icon and the flag copy the popup state as it is when this runs, so they stay
                // in step with it.
                boolean isPopupShowing = dropdownDelegate.autoCompleteTextView.isPopupShowing();
                dropdownDelegate.setIconChecked(isPopupShowing);
                dropdownDelegate.dropdownShowing = isPopupShowing;
                return;
            }
            case 2:
                ((TextInputLayout) target).m.requestLayout();
                return;
            case 3: {
                BSShelfDetailConfigComposeActivity configActivity = (BSShelfDetailConfigComposeActivity) target;
                // Scroll to the bottom first, then drop the loading view, so the screen is in
                // place when it shows.
                BSShelfDetailConfigComposeActivity.getShelfConfigScreen(configActivity).scrollPreferenceBottom();
                configActivity.closeLoadingView();
                return;
            }
            case 4: {
                View view = ((OverlayHolder) target).view;
                ViewParent parent = view.getParent();
                // A view with no ViewGroup parent is already detached and is left alone.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                    return;
                }
                return;
            }
            case 5: {
                ActionMode actionMode = ((ActionModeHolder) target).actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                    return;
                }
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
            case 7:
                ((ComposeTask) target).execute();
                return;
            case 8: {
                SemanticsChecker semanticsChecker = (SemanticsChecker) target;
                // Each phase gets its own trace section, closed in finally so an exception cannot
                // leave it open.
                Trace.beginSection("measureAndLayout");
                try {
                    semanticsChecker.composeView.measureAndLayout(true);
                } finally {
                    Trace.endSection();
                }
                Trace.beginSection("checkForSemanticsChanges");
                try {
                    semanticsChecker.checkForSemanticsChanges();
                } finally {
                    Trace.endSection();
                }
                // The flag is cleared only after both phases return; if either one throws, it
                // stays set.
                semanticsChecker.checkingForSemanticsChanges = false;
                return;
            }
            case 9:
                BookApi.startViewerBook((ViewerBook) target);
                return;
            case 10: {
                TaskCoordinator coordinator = (TaskCoordinator) target;
                TaskHandle handle = coordinator.handle;
                if (handle != null) {
                    TaskState taskState = (TaskState) handle.owner;
                    // A handle whose task already finished or was cancelled is not dispatched, but
                    // current is cleared in both cases.
                    if (!taskState.finished && !taskState.cancelled) {
                        handle.dispatch();
                    }
                }
                coordinator.current = null;
                return;
            }
            case 11:
                ((RefreshTask) target).perform();
                return;
            case 12: {
                Session session = ((SessionHolder) target).session;
                session.executor.execute(new DelayedRunnable2(session, 20));
                return;
            }
            case 13:
                Ticker.tick((Ticker) target);
                return;
            case 14: {
                ApiRequest apiRequest = (ApiRequest) target;
                // A null request is skipped, so this kind works with no target.
                if (apiRequest != null) {
                    apiRequest.cancel(null);
                }
                return;
            }
            case 15: {
                DownloadTask downloadTask = (DownloadTask) target;
                TaskScheduler scheduler = downloadTask.scheduler;
                DownloadListener downloadListener = new DownloadListener(downloadTask, 12);
                ((WorkTaskScheduler) scheduler).schedule(downloadListener);
                return;
            }
            case 16: {
                DownloadDialogFragment dialogFragment = (DownloadDialogFragment) target;
                // Once the dialog is closed nothing runs, so the broadcast and navigation happen
                // at most once from this path.
                if (!dialogFragment.closed) {
                    dialogFragment.cancelIntent.putExtra("coupon_from", LaunchSource.FROM_STORE);
                    dialogFragment.getActivity().sendBroadcast(dialogFragment.cancelIntent);
                    Intent intent = new Intent(dialogFragment.getActivity(), BSFragmentComposeActivity.class);
                    // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, so a shelf activity already in the
                    // task is reused instead of stacked again.
                    intent.addFlags(131072);
                    dialogFragment.startActivity(intent);
                    dialogFragment.getActivity().overridePendingTransition(2130771998, 2130771997);
                    dialogFragment.dismissAllowingStateLoss();
                    // When hosted by the after-reading screen, that activity finishes too, so Back
                    // does not return to it.
                    if (dialogFragment.getActivity() instanceof AfterReadingActivity) {
                        dialogFragment.getActivity().finish();
                        return;
                    }
                    return;
                }
                return;
            }
            case 17: {
                FrameAnimationHandler handler = (FrameAnimationHandler) ((FrameAnimationHandler) target).dispatcher.handler;
                // The same frame time is applied to every animator, so they advance together
                // within one frame.
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList callbacks = handler.callbacks;
                long currentTime = SystemClock.uptimeMillis();
                for (int index = 0; index < callbacks.size(); index++) {
                    SpringAnimator animator = (SpringAnimator) callbacks.get(index);
                    if (animator != null) {
                        SimpleArrayMap delayedStartTimes = handler.delayedStartTimes;
                        Long startTime = (Long) delayedStartTimes.get(animator);
                        if (startTime != null) {
                            // A delayed animator is skipped until its start time has passed; after
                            // that its entry is removed and it runs normally.
                            if (startTime >= currentTime) {
                                continue;
                            }
                            delayedStartTimes.remove(animator);
                        }
                        long lastFrameTime = animator.lastFrameTime;
                        // lastFrameTime 0 marks a first frame: the start value is shown and no
                        // time elapses.
                        if (lastFrameTime == 0L) {
                            animator.lastFrameTime = uptimeMillis;
                            animator.applyValue(animator.value);
                        } else {
                            animator.lastFrameTime = uptimeMillis;
                            float durationScale = SpringAnimator.getHandler().durationScale;
                            // A duration scale of 0 turns animations off, so the elapsed time
                            // becomes huge and the spring settles at once; with scale 0.5, a 16 ms
                            // gap counts as 32 ms.
                            long deltaTime = durationScale == 0.0f ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            boolean finished;
                            // An end request jumps straight to the final position (using a pending
                            // one if set) with zero velocity.
                            if (animator.endRequested) {
                                float pendingPosition = animator.pendingPosition;
                                // Float.MAX_VALUE means no pending target.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animator.spring.finalPosition = pendingPosition;
                                    animator.pendingPosition = Float.MAX_VALUE;
                                }
                                animator.value = (float) animator.spring.finalPosition;
                                animator.velocity = 0.0f;
                                animator.endRequested = false;
                                finished = true;
                            } else {
                                // With a pending target, half the step runs toward the old target
                                // and half toward the new one, softening the change; a 16 ms step
                                // is two 8 ms steps.
                                if (animator.pendingPosition != Float.MAX_VALUE) {
                                    SpringConfig spring = animator.spring;
                                    double value = animator.value;
                                    double velocity = animator.velocity;
                                    long halfDelta = deltaTime / 2L;
                                    SpringState intermediate = spring.updateValues(value, velocity, halfDelta);
                                    SpringConfig nextSpring = animator.spring;
                                    nextSpring.finalPosition = animator.pendingPosition;
                                    animator.pendingPosition = Float.MAX_VALUE;
                                    SpringState result = nextSpring.updateValues(intermediate.value, intermediate.velocity, halfDelta);
                                    animator.value = result.value;
                                    animator.velocity = result.velocity;
                                } else {
                                    SpringState result = animator.spring.updateValues(animator.value, animator.velocity, deltaTime);
                                    animator.value = result.value;
                                    animator.velocity = result.velocity;
                                }
                                // Clamp into [minValue, maxValue] before testing whether the spring has settled
                                float clamped = animator.value = Math.min(animator.value = Math.max(animator.value, animator.minValue), animator.maxValue);
                                float velocity = animator.velocity;
                                SpringConfig spring = animator.spring;
                                spring.getClass();
                                // The spring is done only when speed and distance from the target
                                // are both under their thresholds.
                                if (!(Math.abs(velocity) < spring.velocityThreshold) || !(Math.abs(clamped - (float) spring.finalPosition) < spring.valueThreshold)) {
                                    finished = false;
                                } else {
                                    animator.value = (float) animator.spring.finalPosition;
                                    animator.velocity = 0.0f;
                                    finished = true;
                                }
                            }
                            // Clamped again here because the settled or end-requested value
                            // skipped the earlier clamp.
                            animator.applyValue(animator.value = Math.max(animator.value = Math.min(animator.value, animator.maxValue), animator.minValue));
                            if (finished) {
                                ArrayList endListeners = animator.endListeners;
                                // The finished animator is set to null in place, not removed, so
                                // the callbacks loop keeps its indexes; the list is compacted once
                                // the loop ends.
                                animator.running = false;
                                FrameAnimationHandler animationHandler = SpringAnimator.getHandler();
                                animationHandler.delayedStartTimes.remove(animator);
                                ArrayList handlerCallbacks = animationHandler.callbacks;
                                int indexOf = handlerCallbacks.indexOf(animator);
                                if (indexOf >= 0) {
                                    handlerCallbacks.set(indexOf, null);
                                    animationHandler.listDirty = true;
                                }
                                animator.lastFrameTime = 0L;
                                animator.startValueSet = false;
                                for (int i = 0; i < endListeners.size(); i++) {
                                    if (endListeners.get(i) != null) {
                                        SeekEndListener endListener = (SeekEndListener) endListeners.get(i);
                                        float endValue = animator.value;
                                        SeekController controller = endListener.controller;
                                        TransitionNotification notification = TransitionEvents.ON_END;
                                        TransitionGroup transition = controller.transition;
                                        // An end value under 1 means the seek went back toward the
                                        // start: the transition is rewound, reset and ended from
                                        // its clone parent; otherwise it ends normally.
                                        if (endValue < 1.0f) {
                                            long totalDuration = transition.totalDuration;
                                            TransitionNode child = transition.getChildAt(0);
                                            TransitionNode cloneParent = child.cloneParent;
                                            child.cloneParent = null;
                                            transition.setCurrentPlayTime(-1L, controller.currentPlayTime);
                                            transition.setCurrentPlayTime(totalDuration, -1L);
                                            controller.currentPlayTime = totalDuration;
                                            Runnable resetRunnable = controller.resetRunnable;
                                            if (resetRunnable != null) {
                                                resetRunnable.run();
                                            }
                                            transition.runningAnimators.clear();
                                            if (cloneParent != null) {
                                                cloneParent.notifyListeners(cloneParent, notification, true);
                                            }
                                        } else {
                                            transition.notifyListeners(transition, notification, false);
                                        }
                                    }
                                }
                                // End listeners may be nulled while running, so nulls are cleared
                                // afterward, walking backward to keep indexes valid.
                                for (int i = endListeners.size() - 1; i >= 0; i--) {
                                    if (endListeners.get(i) == null) {
                                        endListeners.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
                if (handler.listDirty) {
                    for (int i = callbacks.size() - 1; i >= 0; i--) {
                        if (callbacks.get(i) == null) {
                            callbacks.remove(i);
                        }
                    }
                    // On API 33 and later, the duration-scale listener is unregistered once no
                    // animators remain.
                    if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        ListenerHolder scaleListenerHolder = handler.scaleListenerHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) scaleListenerHolder.listener);
                        scaleListenerHolder.listener = null;
                    }
                    handler.listDirty = false;
                }
                // The next frame is requested only while animators remain, so the loop stops on
                // its own.
                if (callbacks.size() > 0) {
                    ChoreographerHolder choreographerHolder = handler.choreographerHolder;
                    RunnableDispatcher frameRunnable = handler.frameRunnable;
                    ((Choreographer) choreographerHolder.choreographer).postFrameCallback(new RunnableFrameCallback(frameRunnable));
                    return;
                }
                return;
            }
            case 18: {
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) target;
                LifecycleRegistry registry = lifecycleOwner.registry;
                // ON_PAUSE is sent only when no activity is resumed, and ON_STOP only after that
                // pause and when none is started.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.stopSent = true;
                    return;
                }
                return;
            }
            case 19: {
                FontMetadataLoader loader = (FontMetadataLoader) target;
                // A loader whose callback is already gone has been cleaned up, so no font is
                // fetched.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                Throwable error;
                try {
                    FontResult fontResult = loader.fetchFont();
                    int resultCode = fontResult.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Every result code but 0 ends in the failure path, reported through onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadata metadata;
                    try {
                        Method traceMethod = TraceHelper.isTagEnabledMethod;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        MultiTypeHelper multiTypeHelper = loader.helper;
                        Context context = loader.context;
                        multiTypeHelper.getClass();
                        FontResult[] fontResults = {fontResult};
                        FontLoader fontLoader = TypefaceProvider.impl;
                        Trace.beginSection(CollectionsUtil.sectionName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = TypefaceProvider.impl.createFromFontInfo(context, fontResults, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = CollectionsUtil.mapFontFile(loader.context, fontResult.uri);
                        // The typeface and the mapped file are both needed to build the metadata;
                        // either one missing is a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            metadata = new EmojiMetadata(typeface, FontLoader.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } catch (Throwable th) {
                        Method traceMethod = TraceHelper.isTagEnabledMethod;
                        Trace.endSection();
                        throw th;
                    }
                    Trace.endSection();
                    // The callback is read under the lock because it may be cleared meanwhile; a
                    // cleared callback gets nothing.
                    synchronized (loader.lock) {
                        LoadCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    // cleanUp runs after both success and failure.
                    loader.cleanUp();
                    return;
                } catch (Throwable th) {
                    error = th;
                }
                synchronized (loader.lock) {
                    LoadCallback callback = loader.callback;
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
                loader.cleanUp();
                return;
            }
            case 20: {
                PendingRunnableHolder holder = (PendingRunnableHolder) target;
                Runnable pendingRunnable = holder.pendingRunnable;
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    // The pending runnable is cleared only after it returns; if it throws, it
                    // stays set.
                    holder.pendingRunnable = null;
                    return;
                }
                return;
            }
            case 21:
                ActivityTask.perform((ActivityTask) target);
                return;
            case 22:
                WhenReadyHandler.a((WhenReadyHandler) target);
                return;
            case 23:
                JobDispatcher.b((JobDispatcher) target);
                return;
            case 24: {
                AfterReadingLauncher afterReadingLauncher = (AfterReadingLauncher) target;
                Bundle bundle = null;
                Object messageObj = null;
                int what = 0;
                // An account that is not correct sends what 0 with no data, the same as success.
                if (AccountInfo.INSTANCE.isCorrectAccount()) {
                    ReaderModel readerModel = new ReaderModel();
                    readerModel.pageIndex = Token.MEMBER;
                    try {
                        // A saved need-login flag fails at once with code 30000, with no network
                        // call.
                        if (PreferenceManager2.getInstance().getBoolean2("error_need_login", false, PreferenceKey.SHELF_PREFERNCE)) {
                            throw new ApiException("30000", 0);
                        }
                        if (DeviceUtil.checkConnection(afterReadingLauncher.context)) {
                            boolean accessError;
                            try {
                                BookApi.getInstance().getClass();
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
                        // Error details are attached only when the model got a response; the
                        // message alone is always sent with what 1.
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
                afterReadingLauncher.handler.sendMessage(message);
                return;
            }
            case 25: {
                DelayedRunnable2 delayedRunnable2 = (DelayedRunnable2) target;
                String titleID = ((DelegateViewer) delayedRunnable2.target).contents.getTitleID();
                TitleVolumeStore.INSTANCE.getClass();
                Date date = new Date();
                DateFormat dateFormat = TitleVolumeStore.hourFormat;
                String formattedDate = dateFormat.format(date);
                PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
                PreferenceKey preferenceKey = PreferenceKey.TITLE_VOLUME_PREFERENCE;
                // The server list is fetched only when the stored stamp for this title differs
                // from the current formatted time, and the new stamp is saved only if the fetch
                // returns a result.
                if (!preferenceManager.getString2(titleID, "1970-01-01 00:00:00", preferenceKey).equals(formattedDate)) {
                    BookApi.getInstance().getClass();
                    ReaderModel session = BookApi.getSession();
                    session.pageIndex = Token.FORGOT_PASSWORD;
                    if (GroupViewDatabaseAccess.getTitleVolumeSmallListFromServer(session, titleID, 0, null, false, false) != null) {
                        Date updatedDate = new Date();
                        PreferenceManager2.getInstance().putString(titleID, dateFormat.format(updatedDate), preferenceKey);
                        PreferenceManager2.getInstance().commitPreferences(preferenceKey);
                    }
                }
                return;
            }
            case 26:
                MaterialButton.a((MaterialButton) target);
                return;
            case 27:
                ((CarouselLayoutManager) target).requestLayout();
                return;
            case 28: {
                MemberCompleteListener memberCompleteListener = (MemberCompleteListener) target;
                memberCompleteListener.activity.reload();
                return;
            }
            default: {
                // active is cleared when blocked is set and otherwise kept; this never sets it
                // true.
                ToggleFlag toggleFlag = (ToggleFlag) target;
                boolean active = toggleFlag.active;
                if (active && toggleFlag.blocked) {
                    active = false;
                }
                toggleFlag.active = active;
                return;
            }
        }
    }
}

/*
 * Front end of the image loader. It builds requests, tracks which action owns each target, and
 * hands actions and cache purges to a Dispatcher that runs them on an ImageExecutorService.
 * Finished work comes back to HANDLER on the main thread, which routes fetchers and cache cleaners
 * to the matching complete method. Those methods deliver the shared result or exception to every
 * attached action, or report to the purge callback. The target maps have weak keys, and
 * cancelExistingRequest does nothing off the main thread. create wires one memory cache, one
 * network cache and one dispatcher together.
 */
package com.salesforce.marketingcloud.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.salesforce.marketingcloud.storage.MCStorage;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageHandler {
    /**
     * Bound to the main looper so completion callbacks and view updates run on the UI thread. what
     * 2 carries an ImageFetcher and what 5 a CacheCleaner; other codes are ignored.
     */
    static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("Convert2Diamond")
        @Override
        public void handleMessage(Message msg) {
            Object result = msg.obj;
            switch (msg.what) {
                // request complete
                case 2: {
                    ImageFetcher fetcher = (ImageFetcher) result;
                    fetcher.handler.complete(fetcher);
                    break;
                }
                // cache cleanse complete
                case 5: {
                    CacheCleaner cleaner = (CacheCleaner) result;
                    cleaner.handler.complete(cleaner);
                    break;
                }
                default:
                    break;
            }
        }
    };
    final Context context;
    final Dispatcher dispatcher;
    final BitmapMemoryLruCache memoryLruCache;
    final NetworkResponseCache networkCache;
    /**
     * Weak keys let a target such as a discarded view be collected without an explicit removal.
     * Each target holds at most one action.
     */
    final Map<Object, Action> targetToAction;
    final Map<ImageView, DeferredRequestCreator> targetToDeferredRequestCreator;
    public ReferenceQueue<Object> referenceQueue;
    private final List<RequestHandler> requestHandlers;

    /**
     * Priority of an image request. Higher priority requests are executed first.
     */
    public enum Priority {
        NORMAL,
        HIGH
    }

    public void complete(ImageFetcher imageFetcher) {
        Action action = imageFetcher.getAction();
        List<Action> joined = imageFetcher.getActions();
        // Joined actions receive the same result or exception as the primary one. With no action
        // attached, the outcome is dropped.
        boolean hasMultiple = joined != null && !joined.isEmpty();

        if (action != null || hasMultiple) {
            Exception exception = imageFetcher.getException();
            RequestHandler.Result r = imageFetcher.getResult();

            if (action != null) {
                deliverAction(action, r, exception);
            }

            if (hasMultiple) {
                //noinspection ForLoopReplaceableByForEach
                for (int i = 0, n = joined.size(); i < n; i++) {
                    deliverAction(joined.get(i), r, exception);
                }
            }
        }
    }

    public void purgeFromDisk(Collection<String> toPurge) {
        purgeFromDisk(toPurge, null);
    }

    public void purgeFromDisk(Collection<String> toPurge,
                              com.salesforce.marketingcloud.media.Callback callback) {
        if (toPurge == null || toPurge.isEmpty()) {
            return;
        }

        // Copies the keys so later changes to the caller's collection do not affect the queued
        // purge.
        ArrayList<String> purge = new ArrayList<>(toPurge);
        this.dispatcher.dispatchCacheCleanse(
            new CacheAction(this, purge, this.networkCache, callback));
    }

    @SuppressWarnings("rawtypes") public void complete(CacheCleaner cacheCleaner) {
        com.salesforce.marketingcloud.media.Callback callback =
            cacheCleaner.action.getCallback();

        if (callback != null) {
            if (cacheCleaner.hasException()) {
                callback.onError(cacheCleaner.getException());
            } else {
                callback.onSuccess();
            }
        }
    }

    public ImageHandler(Context context, Dispatcher dispatcher,
                        BitmapMemoryLruCache memoryLruCache,
                        NetworkResponseCache networkResponseCache) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.memoryLruCache = memoryLruCache;
        this.networkCache = networkResponseCache;

        List<RequestHandler> requestHandlers = new ArrayList<>(2);
        // Order matters: the first handler that accepts a request is used.
        requestHandlers.add(new NetworkRequestHandler(this.networkCache));
        requestHandlers.add(new DrawableHandler(context));

        this.requestHandlers = Collections.unmodifiableList(requestHandlers);
        this.targetToAction = new WeakHashMap<>();
        this.targetToDeferredRequestCreator = new WeakHashMap<>();
    }

    public static ImageHandler create(Context context, MCStorage storage) {
        BitmapMemoryLruCache memoryLruCache = new BitmapMemoryLruCache(context);
        NetworkResponseCache networkResponseCache =
            new NetworkResponseCache(storage.cacheDirForBu());
        // The same memory cache instance goes to the dispatcher and to this handler.
        Dispatcher dispatcher =
            new Dispatcher(context, new ImageExecutorService(), HANDLER, memoryLruCache);
        return new ImageHandler(context, dispatcher, memoryLruCache, networkResponseCache);
    }

    private void deliverAction(Action action, RequestHandler.Result result, Exception exception) {
        // Cancelled actions get nothing, and their target mapping is left in place.
        if (action.isCancelled()) {
            return;
        }
        targetToAction.remove(action.getTarget());
        // A non-null result wins even if an exception was also recorded; otherwise error receives
        // the stored exception.
        if (result != null) {
            action.complete(result);
        } else {
            action.error(exception);
        }
    }

    @SuppressWarnings("WeakerAccess") public BatchRequestHandler batchLoad(List<String> urls) {
        return new BatchRequestHandler(this, new ArrayList<>(urls));
    }

    @SuppressWarnings("WeakerAccess") public void cancelExistingRequest(Object target) {
        // Off the main thread this returns at once and cancels nothing.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return;
        }
        Action action = targetToAction.remove(target);
        if (action != null) {
            action.cancel();
            dispatcher.dispatchCancel(action);
        }

        // An ImageView may also be waiting on a deferred request, which is removed and cancelled
        // as well.
        if (target instanceof ImageView) {
            ImageView imageView = (ImageView) target;
            final DeferredRequestCreator deferredRequestCreator =
                targetToDeferredRequestCreator.remove(imageView);
            if (deferredRequestCreator != null) {
                deferredRequestCreator.cancel();
            }
        }
    }

    @SuppressWarnings("WeakerAccess") public Bitmap checkMemoryCache(String key) {
        return memoryLruCache.get(key);
    }

    @SuppressWarnings("WeakerAccess") public void defer(ImageView view,
                                                        DeferredRequestCreator request) {
        // An existing deferred request for the view, and any action bound to it, is cancelled
        // before the new one is stored.
        if (targetToDeferredRequestCreator.containsKey(view)) {
            cancelExistingRequest(view);
        }
        targetToDeferredRequestCreator.put(view, request);
    }

    public List<RequestHandler> getRequestHandlers() {
        return requestHandlers;
    }

    public RequestCreator load(String url) {
        return new RequestCreator(this, Uri.parse(url));
    }

    public void submit(Action action) {
        Object target = action.getTarget();
        // Re-submitting the action already bound to the target skips cancellation. A null target
        // goes straight to the dispatcher.
        if (target != null && targetToAction.get(target) != action) {
            // This will also check we are on the main thread.
            cancelExistingRequest(target);
            targetToAction.put(target, action);
        }
        dispatcher.dispatchSubmit(action);
    }

    public void updateMemoryCache(String key, Bitmap image) {
        memoryLruCache.set(key, image);
    }

    /**
     * This indicates the source of the result in a successful request.
     */
    public enum LoadedFrom {
        MEMORY(Color.GREEN), DISK(Color.BLUE), NETWORK(Color.RED);

        final int debugColor;

        LoadedFrom(int debugColor) {
            this.debugColor = debugColor;
        }
    }
}

/*
 * Coordinates image fetches on a dedicated background HandlerThread. dispatch methods can be
 * called from any thread and only post a message. DispatchHandler turns each message into the
 * matching perform method on that thread. fetcherMap is a plain LinkedHashMap that is only read
 * and written from those perform methods. Results are cached if the storage policy allows, then
 * handed to the main-thread handler with the same message codes.
 */
package com.salesforce.marketingcloud.media;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.salesforce.marketingcloud.MCLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class Dispatcher {

    /**
     * FETCHER_COMPLETE and CLEANER_COMPLETE are also used as the codes of messages sent to
     * mainThreadHandler.
     */
    static final int REQUEST_SUBMIT = 1;
    static final int FETCHER_COMPLETE = 2;

    static final int FETCHER_DECODE_FAILED = 3;
    static final int CACHE_CLEANSE = 4;
    static final int CLEANER_COMPLETE = 5;

    static final int REQUEST_CANCEL = 6;
    private static final String TAG = MCLogger.createTag("Dispatcher");
    final DispatcherThread dispatcherThread = new DispatcherThread();
    final Context context;
    final ExecutorService service;
    /**
     * Holds one in-flight fetcher per request key, so actions sharing a key share one fetch.
     */
    final Map<String, ImageFetcher> fetcherMap;
    final Handler handler;
    final Handler mainThreadHandler;
    final BitmapMemoryLruCache memoryCache;

    public Dispatcher(Context context, ExecutorService service, Handler mainThreadHandler, BitmapMemoryLruCache memoryCache) {
        // The thread must be started before getLooper is called below; getLooper waits until the
        // looper is ready.
        dispatcherThread.start();

        this.context = context;
        this.service = service;
        this.fetcherMap = new LinkedHashMap<>();
        this.handler = new DispatchHandler(dispatcherThread.getLooper(), this);
        this.mainThreadHandler = mainThreadHandler;
        this.memoryCache = memoryCache;
    }

    private void deliver(ImageFetcher fetcher) {
        // A cancelled fetcher gets no main-thread message.
        if (fetcher.isCancelled()) {
            return;
        }
        RequestHandler.Result result = fetcher.getResult();

        // Prepare the bitmap for drawing here so the UI thread does not have to do it
        if (result != null && result.hasBitmap()) {
            // Preparing the bitmap here keeps that work off the main thread.
            result.getBitmap().prepareToDraw();
        }
        mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(FETCHER_COMPLETE, fetcher));
    }

    public void dispatchCacheCleanse(CacheAction cacheAction) {
        handler.sendMessage(handler.obtainMessage(CACHE_CLEANSE, cacheAction));
    }

    public void dispatchCancel(Action action) {
        handler.sendMessage(handler.obtainMessage(REQUEST_CANCEL, action));
    }

    public void dispatchComplete(CacheCleaner cleaner) {
        handler.sendMessage(handler.obtainMessage(CLEANER_COMPLETE, cleaner));
    }

    public void dispatchComplete(ImageFetcher fetcher) {
        handler.sendMessage(handler.obtainMessage(FETCHER_COMPLETE, fetcher));
    }

    public void dispatchFailed(ImageFetcher fetcher) {
        handler.sendMessage(handler.obtainMessage(FETCHER_DECODE_FAILED, fetcher));
    }

    public void dispatchSubmit(Action action) {
        handler.sendMessage(handler.obtainMessage(REQUEST_SUBMIT, action));
    }

    public void performCacheCleanse(CacheAction cacheAction) {
        if (service.isShutdown()) {
            MCLogger.d(TAG, "ExecutorService is shutdown.  Ignoring request.");
            return;
        }

        CacheCleaner cleaner = new CacheCleaner(this, cacheAction);
        service.submit(cleaner);
    }

    /**
     * The action is always detached. The fetcher is dropped from the map only when cancel returns
     * true, so it otherwise stays available for later submits with the same key.
     */
    public void performCancel(Action action) {
        String key = action.getKey();
        ImageFetcher fetcher = fetcherMap.get(key);
        if (fetcher != null) {
            fetcher.detach(action);
            if (fetcher.cancel()) {
                fetcherMap.remove(key);
            }
        }
    }

    public void performComplete(CacheCleaner cleaner) {
        mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(CLEANER_COMPLETE, cleaner));
    }

    public void performComplete(ImageFetcher fetcher) {
        // The bitmap is cached before the key leaves the map, then the result is delivered.
        if (Request.StoragePolicy.shouldStoreInMemory(fetcher.data.storagePolicy)) {
            RequestHandler.Result result = fetcher.result;
            if (result.hasBitmap()) {
                this.memoryCache.set(fetcher.getKey(), result.getBitmap());
            }
        }
        // Removing the key makes a later submit for it start a new fetch.
        fetcherMap.remove(fetcher.getKey());
        deliver(fetcher);
    }

    public void performError(ImageFetcher fetcher) {
        fetcherMap.remove(fetcher.getKey());
        deliver(fetcher);
    }

    /**
     * Example: two actions with the same key submitted in turn start one fetch, and the second is
     * attached to it.
     */
    public void performSubmit(Action action) {
        ImageFetcher fetcher = fetcherMap.get(action.getKey());
        if (fetcher != null) {
            fetcher.attach(action);
            return;
        }
        // Once the executor is shut down, a new request is dropped with only a debug log, and the
        // action receives no result.
        if (service.isShutdown()) {
            MCLogger.d(TAG, "ExecutorService is shutdown.  Ignoring request.");
            return;
        }

        fetcher = ImageFetcher.forRequest(action.getImageHandler(), this, memoryCache, action);
        // The Future from submit is stored on the fetcher before the fetcher is added to the map.
        fetcher.future = service.submit(fetcher);
        fetcherMap.put(action.getKey(), fetcher);
    }

    public static class DispatchHandler extends Handler {
        private final Dispatcher dispatcher;

        /**
         * @param looper     The looper to be used by this handler.
         */
        public DispatchHandler(Looper looper, Dispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            switch (msg.what) {
                case REQUEST_SUBMIT: {
                    Action action = (Action) msg.obj;
                    dispatcher.performSubmit(action);
                    break;
                }
                case REQUEST_CANCEL: {
                    Action action = (Action) msg.obj;
                    dispatcher.performCancel(action);
                    break;
                }
                case FETCHER_COMPLETE: {
                    ImageFetcher imageFetcher = (ImageFetcher) msg.obj;
                    dispatcher.performComplete(imageFetcher);
                    break;
                }
                case FETCHER_DECODE_FAILED: {
                    ImageFetcher imageFetcher = (ImageFetcher) msg.obj;
                    dispatcher.performError(imageFetcher);
                    break;
                }
                case CACHE_CLEANSE: {
                    CacheAction cacheAction = (CacheAction) msg.obj;
                    dispatcher.performCacheCleanse(cacheAction);
                    break;
                }
                case CLEANER_COMPLETE: {
                    CacheCleaner cleaner = (CacheCleaner) msg.obj;
                    dispatcher.performComplete(cleaner);
                    break;
                }
            }
        }
    }

    public static class DispatcherThread extends HandlerThread {
        public DispatcherThread() {
            // The thread runs at background priority so fetch coordination yields to the UI
            // thread.
            super("mcsdk_image_thread", Process.THREAD_PRIORITY_BACKGROUND);
        }
    }
}

/*
 * Loads one image request on a worker thread and reports the outcome through the Dispatcher.
 * forRequest picks the first RequestHandler that accepts the request and falls back to one that
 * always fails. run calls fetch, which returns a memory-cache hit if the storage policy allows;
 * otherwise it blocks on the handler's callback and applies any resizing and decoration. One
 * fetcher can serve several actions: attach and detach keep a primary action plus a list of joined
 * ones, and attach raises the queue priority to the highest one it sees. result and exception are
 * stored on the fetcher so the completion step can deliver them after dispatch.
 */
package com.salesforce.marketingcloud.media;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.salesforce.marketingcloud.MCLogger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings({ "WeakerAccess", "FieldCanBeLocal" }) public class ImageFetcher implements
    Runnable {
    private static final String THREAD_PREFIX = "ImageHandler-";
    private static final String IDLE_THREAD_PREFIX = THREAD_PREFIX + "Idle";
    // Each thread reuses its own builder, which already holds the prefix, so renaming a worker for
    // each request only replaces the tail.
    private static final ThreadLocal<StringBuilder> NAME_BUILDER = new ThreadLocal<StringBuilder>() {
        @Override public StringBuilder initialValue() {
            return new StringBuilder(THREAD_PREFIX);
        }
    };
    /**
     * RequestHandler that handles unrecognized requests by immediately erroring.
     */
    private static final RequestHandler ERROR_HANDLER = new RequestHandler() {
        // Accepting every request makes this the catch-all that forRequest uses when no registered
        // handler matches.
        @Override public boolean canHandleRequest(Request data) {
            return true;
        }

        @Override
        public void load(ImageHandler imageHandler, Request request, RequestHandler.Callback callback) {
            callback.onError(new HandlerNotFoundException(request));
        }
    };
    final ImageHandler handler;
    final Dispatcher dispatcher;
    final BitmapMemoryLruCache memoryCache;
    final String key;
    final RequestHandler requestHandler;
    Request data;
    // The primary action. Extra actions sharing this fetch go in actions, and either can become
    // empty as actions detach.
    Action action;
    List<Action> actions;
    Exception exception;
    Future<?> future;
    RequestHandler.Result result;
    // Starts as the first action's priority and only rises as higher-priority actions attach.
    ImageHandler.Priority priority;

    public ImageFetcher(ImageHandler handler, Dispatcher dispatcher,
                        BitmapMemoryLruCache memoryCache, Action action,
                        RequestHandler requestHandler) {
        this.handler = handler;
        this.dispatcher = dispatcher;
        this.memoryCache = memoryCache;
        this.action = action;
        this.key = action.getKey();
        this.data = action.getRequest();
        this.requestHandler = requestHandler;
        this.priority = action.getPriority();
    }

    /**
     * Creates a new bitmap from the given one with decorations according to the specifications in
     * the request.
     *
     * @param request   The request for the bitmap.
     * @param toDecorate The Bitmap to decorate. This bitmap will be processed by this method and
     *                  will
     *                  be disposed of. Do not use this bitmap after this method is invoked.
     * @return The decorated Bitmap.
     */
    public static Bitmap decorateResult(Request request, Bitmap toDecorate) {
        int width = toDecorate.getWidth();
        int height = toDecorate.getHeight();

        float cornerRadius = request.cornerRadius;
        float borderWidth = request.borderWidth;
        // source positions
        RectF src = new RectF(0, 0, width, height);
        // destination positions
        RectF dst = new RectF(0, 0, width, height);
        final Paint paint = new Paint();
        final Paint borderPaint = new Paint();
        // The output is a new, initially transparent ARGB_8888 bitmap of the same size. The source
        // is painted into it through a clamped BitmapShader, so pixels outside the drawn shape
        // stay transparent.
        Bitmap result = Bitmap.createBitmap(toDecorate.getWidth(), toDecorate.getHeight(),
            Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        paint.setAntiAlias(true);
        paint.setShader(
            new BitmapShader(toDecorate, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(request.borderColor);
            // The stroke is centered on the rectangle edge, so insetting dst by half the width
            // keeps the whole border inside the bitmap. src is inset by the floored half. For
            // example, borderWidth 5 insets dst by 2.5 and src by 2 on each side.
            float halfBorder = borderWidth / 2f;
            dst.inset(halfBorder, halfBorder);
            float srcInset = (float) Math.floor(halfBorder);
            src.inset(srcInset, srcInset);
        }
        // A positive radius rounds both the image and the border; otherwise plain rectangles are
        // drawn.
        if (cornerRadius > 0) {
            canvas.drawRoundRect(src, cornerRadius, cornerRadius, paint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(dst, cornerRadius, cornerRadius, borderPaint);
            }
        } else {
            canvas.drawRect(src, paint);
            if (borderWidth > 0) {
                canvas.drawRect(dst, borderPaint);
            }
        }

        if (toDecorate != result) {
            toDecorate.recycle();
            return result;
        } else {
            return toDecorate;
        }
    }

    public static ImageFetcher forRequest(ImageHandler handler, Dispatcher dispatcher,
                                          BitmapMemoryLruCache cache, Action action) {
        Request request = action.getRequest();
        List<RequestHandler> handlers = handler.getRequestHandlers();

        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, count = handlers.size(); i < count; i++) {
            RequestHandler requestHandler = handlers.get(i);
            if (requestHandler.canHandleRequest(request)) {
                return new ImageFetcher(handler, dispatcher, cache, action, requestHandler);
            }
        }

        return new ImageFetcher(handler, dispatcher, cache, action, ERROR_HANDLER);
    }

    /**
     * Operates on {@code toTransform} and recycles it if a new Bitmap is created. Do not use {@code
     * toTransform} after calling this.
     */
    public static Bitmap transformResult(Request data, Bitmap toTransform) {
        int inWidth = toTransform.getWidth();
        int inHeight = toTransform.getHeight();
        int drawX = 0;
        int drawY = 0;
        int drawWidth = inWidth;
        int drawHeight = inHeight;

        float scaleX;
        float scaleY;
        Matrix matrix = new Matrix();

        if (data.hasSize()) {
            int targetWidth = data.targetWidth;
            int targetHeight = data.targetHeight;

            // Center crop scales by the larger ratio and cuts the other axis down to its middle.
            // For example, 400x200 into 100x100 gives widthRatio 0.25 and heightRatio 0.5. The
            // second branch then keeps a centered 200-pixel-wide strip starting at x = 100 and
            // scales it by 0.5 to 100x100.
            if (data.centerCrop) {
                // A zero target on one axis borrows the other axis's ratio, so both axes scale
                // alike.
                float widthRatio =
                    targetWidth != 0 ? targetWidth / (float) inWidth : targetHeight / (float) inHeight;
                float heightRatio =
                    targetHeight != 0 ? targetHeight / (float) inHeight : targetWidth / (float) inWidth;

                if (widthRatio > heightRatio) {
                    int newSize = (int) Math.ceil(inHeight * (heightRatio / widthRatio));
                    drawY = (inHeight - newSize) / 2;
                    drawHeight = newSize;
                    scaleX = widthRatio;
                    scaleY = targetHeight / (float) drawHeight;
                } else if (widthRatio < heightRatio) {
                    int newSize = (int) Math.ceil(inWidth * (widthRatio / heightRatio));
                    drawX = (inWidth - newSize) / 2;
                    drawWidth = newSize;
                    scaleX = targetWidth / (float) drawWidth;
                    scaleY = heightRatio;
                } else {
                    scaleX = scaleY = heightRatio;
                }
            } else if (data.centerInside) {
                // Keep aspect ratio if one dimension is set.
                float widthRatio =
                    targetWidth != 0 ? targetWidth / (float) inWidth : targetHeight / (float) inHeight;
                float heightRatio =
                    targetHeight != 0 ? targetHeight / (float) inHeight : targetWidth / (float) inWidth;
                // Center inside takes the smaller ratio so the whole image fits. For example,
                // 400x200 into 100x100 uses 0.25 and yields 100x50.
                scaleX = scaleY = (widthRatio < heightRatio) ? widthRatio : heightRatio;
            } else if (targetWidth != 0 || targetHeight != 0) {
                // If an explicit target size has been specified and they do not match the results bounds,
                // pre-scale the existing matrix appropriately.
                if (targetWidth != inWidth || targetHeight != inHeight) {
                    // Each axis scales independently to its own target, so the aspect ratio can
                    // change. A zero target reuses the other axis's ratio.
                    scaleX = targetWidth != 0 ? targetWidth / (float) inWidth : targetHeight / (float) inHeight;
                    scaleY = targetHeight != 0 ? targetHeight / (float) inHeight
                        : targetWidth / (float) inWidth;
                } else {
                    // Shape resize fits in the specified desired width/height.
                    scaleX = 1;
                    scaleY = 1;
                }
            } else {
                // Shape resize fits in the specified desired width/height.
                scaleX = 1;
                scaleY = 1;
            }
        } else {
            // user didn't specify a size
            scaleX = 1;
            scaleY = 1;
        }

        matrix.preScale(scaleX, scaleY);

        // Crops to the draw rectangle and applies the scale in one step, with filtering.
        // Bitmap.createBitmap can return the source itself when nothing changes, which is what the
        // identity check below handles.
        Bitmap transformedBitmap = Bitmap.createBitmap(toTransform, drawX, drawY, drawWidth,
            drawHeight, matrix, true);
        if (transformedBitmap != toTransform) {
            toTransform.recycle();
            return transformedBitmap;
        } else {
            return toTransform;
        }
    }

    public static void updateThreadName(Request data) {
        String name = data.getName();

        StringBuilder builder = NAME_BUILDER.get();
        builder.ensureCapacity(THREAD_PREFIX.length() + name.length());
        // Everything after the prefix is replaced, so the previous request's name never lingers.
        builder.replace(THREAD_PREFIX.length(), builder.length(), name);

        Thread.currentThread().setName(builder.toString());
    }

    public void attach(Action action) {
        // An empty primary slot is filled first, without touching priority; otherwise the action
        // joins the list.
        if (this.action == null) {
            this.action = action;
            return;
        }

        if (this.actions == null) {
            this.actions = new ArrayList<>();
        }
        this.actions.add(action);
        ImageHandler.Priority priority = action.getPriority();
        if (priority.ordinal() > this.priority.ordinal()) {
            this.priority = priority;
        }
    }

    public boolean cancel() {
        // Cancels only when no action is attached and a future exists. cancel(false) does not
        // interrupt a fetch that is already running, and the result is true only if the future was
        // actually cancelled.
        return action == null && (actions == null || actions.isEmpty())
            && future != null && future.cancel(false);
    }

    public void detach(Action action) {
        if (this.action == action) {
            this.action = null;
        } else if (actions != null) {
            actions.remove(action);
        }
    }

    public RequestHandler.Result fetch() throws IOException {
        // A memory hit is returned as cached, skipping the transformation step below.
        if (Request.StoragePolicy.shouldReadFromMemory(this.data.storagePolicy)) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null) {
                return new RequestHandler.Result(bitmap, ImageHandler.LoadedFrom.MEMORY);
            }
        }

        final AtomicReference<RequestHandler.Result> r = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();

        // The latch blocks this worker until the handler calls back, on whatever thread it does
        // so. The atomic references carry the outcome across threads.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            requestHandler.load(handler, data, new RequestHandler.Callback() {
                @Override public void onSuccess(RequestHandler.Result result) {
                    r.set(result);
                    latch.countDown();
                }

                @Override public void onError(Throwable t) {
                    error.set(t);
                    latch.countDown();
                }
            });
            latch.await();
        } catch (InterruptedException e) {
            // An interruption while waiting is reported as an InterruptedIOException, which run
            // catches like any other failure.
            throw new InterruptedIOException(e.getMessage());
        }

        Throwable t = error.get();
        if (t != null) {
            // A handler error is wrapped as an unchecked exception; run stores it and dispatches a
            // failure.
            throw new RuntimeException(t);
        }

        RequestHandler.Result result = r.get();
        if (result.hasBitmap()) {
            Bitmap bitmap = result.getBitmap();

            // Resizing runs before decoration, so corner radius and border width apply in pixels
            // of the final size.
            if (data.needsTransformation()) {
                if (data.hasSize()) {
                    bitmap = transformResult(data, bitmap);
                }

                if (data.hasDecoration()) {
                    bitmap = decorateResult(data, bitmap);
                }

                // The rebuilt result keeps the original LoadedFrom, so the reported source is
                // unchanged.
                result = new RequestHandler.Result(bitmap, result.getLoadedFrom());
            }
        }

        return result;
    }

    public Action getAction() {
        return action;
    }

    public List<Action> getActions() {
        return actions;
    }

    public Request getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }

    public ImageHandler getHandler() {
        return handler;
    }

    public String getKey() {
        return key;
    }

    public RequestHandler.Result getResult() {
        return result;
    }

    public boolean isCancelled() {
        // Returns false until a future has been assigned.
        return future != null && future.isCancelled();
    }

    @Override public void run() {
        try {
            updateThreadName(data);

            this.result = fetch();
            // Only a result carrying a bitmap counts as completion. Anything else, including a
            // thrown exception, goes to dispatchFailed.
            if (result.hasBitmap()) {
                MCLogger.d("IMAGE", "onSuccess - Loaded from: %s", result.getLoadedFrom());
                this.dispatcher.dispatchComplete(this);
            } else {
                this.dispatcher.dispatchFailed(this);
            }
        } catch (Exception e) {
            exception = e;
            this.dispatcher.dispatchFailed(this);
        } finally {
            // Runs even on failure, so an idle worker never keeps the last request's name.
            Thread.currentThread().setName(IDLE_THREAD_PREFIX);
        }
    }
}

/*
 * Shares one network request among all callers that ask for the same URL at the same size. The
 * first get for a cache key creates the request and a waiting list, later gets join that list, and
 * cancelRequest removes a container from it. onLoaded stores the decoded bitmap in the cache and
 * hands it to every waiter, while onFailed passes the error to each; both drop the key from
 * mInFlight and mRequests, so the next get starts afresh. Every listener is first called
 * synchronously inside get.
 */
package jp.telbevo.reader.shelf.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads thumbnails through the request queue into reusable bitmaps: a bitmap in the memory cache
 * is handed over at once; otherwise one request per cache key is made, decoded into a bitmap from
 * the reuse pool where one fits, and delivered to every container waiting for that key. Used from
 * the main thread.
 */
public class ImageLoader {

    /**
     * A memory cache keyed by getCacheKey strings; get reads it before any request and onLoaded
     * fills it.
     */
    public interface ImageCache {
        ReusableBitmap getBitmap(String key);

        void putBitmap(String key, ReusableBitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        /**
         * isImmediate is true for the call made inside get, before any request runs; the
         * container's bitmap is null there when the memory cache had none.
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public class ImageContainer {
        /**
         * Not final, because onLoaded fills it in for containers created empty.
         */
        private ReusableBitmap mBitmap;
        private final ImageListener mListener;
        private final String mCacheKey;

        ImageContainer(ReusableBitmap bitmap, String cacheKey, ImageListener listener) {
            mBitmap = bitmap;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        public ReusableBitmap getReusableBitmap() {
            return mBitmap;
        }

        public String getCacheKey() {
            return mCacheKey;
        }

        /**
         * Stops this container's delivery; the request itself is cancelled once no container
         * waits for it.
         */
        public void cancelRequest() {
            // Example: two containers wait on a key. Cancelling the first only removes it;
            // cancelling the second empties the list, drops the key from both maps and cancels the
            // request. A container already delivered, or served from the cache, is in no list, so
            // the call does nothing.
            ArrayList<ImageContainer> waiting = mInFlight.get(mCacheKey);
            if (waiting != null && waiting.remove(this) && waiting.isEmpty()) {
                mInFlight.remove(mCacheKey);
                Request<?> request = mRequests.remove(mCacheKey);
                if (request != null) {
                    request.cancel();
                }
            }
        }
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;
    /**
     * Keys here and in mRequests are added together in get and removed together on load, failure
     * or last cancel.
     */
    private final HashMap<String, ArrayList<ImageContainer>> mInFlight = new HashMap<>();
    private final HashMap<String, Request<?>> mRequests = new HashMap<>();

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        // Size is part of the key, so one URL asked for at two sizes is fetched and cached twice.
        // For example, width 100, height 0 and url u give "#W100#H0" followed by u.
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        ReusableBitmap cached = mCache.getBitmap(cacheKey);
        // A cached bitmap that was decoded into again no longer holds this image.
        if (cached != null && !cached.isReused()) {
            ImageContainer container = new ImageContainer(cached, cacheKey, listener);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, cacheKey, listener);
        // Every caller gets this immediate call, even on a miss, before it joins or starts a
        // request.
        listener.onResponse(container, true);

        ArrayList<ImageContainer> waiting = mInFlight.get(cacheKey);
        // A request for this key is already running, so join it instead of fetching again.
        if (waiting != null) {
            waiting.add(container);
            return container;
        }
        waiting = new ArrayList<>();
        waiting.add(container);
        mInFlight.put(cacheKey, waiting);
        Request<Bitmap> request = new ThumbnailRequest(requestUrl, maxWidth, maxHeight, cacheKey);
        mRequests.put(cacheKey, request);
        mRequestQueue.add(request);
        return container;
    }

    private void onLoaded(String cacheKey, Bitmap bitmap) {
        // One wrapper per decoded bitmap, shared by the cache and every waiting container.
        ReusableBitmap reusable = new ReusableBitmap(bitmap);
        mCache.putBitmap(cacheKey, reusable);
        mRequests.remove(cacheKey);
        ArrayList<ImageContainer> waiting = mInFlight.remove(cacheKey);
        if (waiting != null) {
            for (ImageContainer container : waiting) {
                container.mBitmap = reusable;
                // isImmediate false marks the delivery that follows the request.
                container.mListener.onResponse(container, false);
            }
        }
    }

    private void onFailed(String cacheKey, VolleyError error) {
        mRequests.remove(cacheKey);
        ArrayList<ImageContainer> waiting = mInFlight.remove(cacheKey);
        if (waiting != null) {
            for (ImageContainer container : waiting) {
                // On failure the containers keep a null bitmap and only receive the error.
                container.mListener.onErrorResponse(error);
            }
        }
    }

    /**
     * Decodes the image scaled down by a power of two to fit the size asked for (0 means no
     * limit), into a pooled bitmap when one fits.
     */
    private class ThumbnailRequest extends Request<Bitmap> {
        private final int mMaxWidth;
        private final int mMaxHeight;
        private final String mKey;

        ThumbnailRequest(String url, int maxWidth, int maxHeight, final String cacheKey) {
            super(Method.GET, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onFailed(cacheKey, error);
                }
            });
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
            mKey = cacheKey;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            byte[] data = response.data;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image's dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Example: a 1000x800 image with a 300x0 limit. 1000/2 = 500 ≥ 300 gives sample 2,
            // then 1000/4 = 250 < 300 stops, so the decode is 500x400, never smaller than asked.
            while ((mMaxWidth > 0 && options.outWidth / (sample * 2) >= mMaxWidth)
                    || (mMaxHeight > 0 && options.outHeight / (sample * 2) >= mMaxHeight)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // ThumbnailLoader may fill in the options here so that the decode reuses a pooled
            // bitmap, which the catch below relies on.
            ThumbnailLoader.getInstance().addInBitmapOptions(options);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IllegalArgumentException e) {
                // The pooled bitmap did not fit after all: decode into a new one.
                options.inBitmap = null;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            if (bitmap == null) {
                // Undecodable data becomes a Volley error, which reaches onFailed through the
                // constructor's error listener.
                return Response.error(new VolleyError(response));
            }
            // Cache headers from the response are passed on to Volley's own HTTP cache.
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Bitmap bitmap) {
            onLoaded(mKey, bitmap);
        }
    }
}

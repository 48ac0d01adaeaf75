/*
 * Serves as a single process-wide loader that binds thumbnail views to images fetched through a
 * Volley RequestQueue. That queue uses ThumbnailDiskCache on disk and an ImageLoader over
 * ReusableImageCache in memory. setThumbnail keeps one unfinished ImageContainer per view, returns
 * early when the same cache key is requested again and cancels a request that has been superseded.
 * Responses are applied only while the view's target URL still matches. update starts a background
 * UpdateThread, one at a time, which re-fetches thumbnail files already on disk using
 * If-Modified-Since and overwrites those the server returns with HTTP 200.
 */
package jp.telbevo.reader.shelf.thumbnail;

import app.storage.BookDatabase;
import app.storage.CommonEnvironment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.error.ApiException;
import app.error.ServerException;

import app.display.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import jp.telbevo.reader.util.web.WebViewSettings;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

public class ThumbnailLoader {

    /**
     * Created eagerly, so the request queue and its dispatchers start the first time the class is
     * initialized.
     */
    private static ThumbnailLoader sInstance = new ThumbnailLoader();

    /**
     * Decoded lazily on the first setThumbnail call and then shared for every error and for any
     * response without a bitmap.
     */
    private Bitmap mDefaultCover;

    private final RequestQueue mRequestQueue;

    private final ReusableImageCache mImageCache;

    private final ImageLoader mImageLoader;

    /**
     * Holds only containers that had no bitmap when the request was made; an entry is removed when
     * a matching success or error callback arrives.
     */
    private final HashMap<ImageView, ImageLoader.ImageContainer> mImageContainerMap;

   /**
    * Non-null while a refresh thread is running; update sets it and run clears it.
    */
   private UpdateThread mUpdateThread;

    public class UpdateThread extends Thread {
        /**
         * Reset before each download and set by writeToCache when reading or writing fails.
         */
        private boolean mWriteFailed;

        @Override
        public void run() {
            // The bundle supplies a string that is used as a header name for the external root
            // path, and the copy buffer size, which must parse as an int.
            final ResourceBundle props = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
            String DEFAULT_USER_AGENT = props.getString("BLbrowserUA").trim();
            int BUF_SIZE_PROPS = Integer.parseInt(props.getString("filecopyBufSize").trim());

            // HTTP dates use English day and month names in GMT, hence the US locale and the fixed
            // time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                ArrayList<String> imageURLList = BookDatabase.getInstance().getImageUrls();

                // One buffer is allocated once and reused to copy every file.
                byte[] temp = new byte[BUF_SIZE_PROPS];
                for(int i=0; i<imageURLList.size(); i++){
                    final String imageUrl = imageURLList.get(i);
                    File outFile = null;
                    try {
                        outFile = ThumbnailUtil.getThumbnailPath(imageUrl);
                    } catch (ServerException | ApiException | IllegalArgumentException e) {
                        Logger2.logThrowable(e);
                    }

                    // Only thumbnails that already exist as files are refreshed; files that are
                    // missing are left to the normal request path.
                    if (outFile != null && outFile.exists() && outFile.isFile()) {
                        try {
                            URL url = new URL(imageUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("http.useragent", WebViewSettings.getUserAgent());
                            if (CommonEnvironment.externalRootPath != null) {
                                conn.setRequestProperty(DEFAULT_USER_AGENT, CommonEnvironment.externalRootPath + ";");
                            } else {
                                conn.setRequestProperty(DEFAULT_USER_AGENT, "");
                            }
                            final long imageFileLastModified = outFile.lastModified();
                            // The file's modification time becomes If-Modified-Since, so an
                            // unchanged image gets a non-200 reply and its file is left alone.
                            conn.setRequestProperty("If-Modified-Since", sdf.format(new Date(imageFileLastModified)));
                            conn.setRequestMethod("GET");
                            conn.connect();

                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                // Successful download.  Write to cache.
                                InputStream is = conn.getInputStream();
                                // Opening the stream truncates the existing file, which is why a
                                // failed copy has to delete it.
                                FileOutputStream fos = new FileOutputStream(outFile);
                                mWriteFailed = false;
                                writeToCache(temp, fos, is);
                                if (mWriteFailed) {
                                    // A partial file is removed so it is fetched again.
                                    outFile.delete();
                                }
                            }
                            conn.disconnect();
                        } catch (IOException e) {
                            // An error on one URL is logged and the loop moves on to the next.
                            Logger2.logThrowable(e);
                        }
                    }
                }
            } finally {
                // Clearing the field in finally lets a later update call start a new thread even
                // if the loop ended with an exception.
                mUpdateThread = null;
            }
        }

        /**
         * Copies the response into the file in chunks the size of temp and flushes after each one;
         * closing the buffered wrappers in finally also closes the underlying file and network
         * streams.
         */
        private void writeToCache(byte[] temp, FileOutputStream fos, InputStream is) {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            BufferedInputStream bis = null;

            // An input that is already buffered is used as it is, so it is not wrapped twice.
            if (is instanceof BufferedInputStream) {
                bis = (BufferedInputStream) is;
            } else {
                bis = new BufferedInputStream(is);
            }
            try {
                int sz = 0;
                while (true) {
                    sz = bis.read(temp, 0, temp.length);
                    if( -1 == sz ) {
                        break;
                    }
                    bos.write(temp, 0, sz);
                    bos.flush();
                }
            } catch (IOException e) {
                // run checks this flag after the method returns and deletes the partly written
                // file.
                mWriteFailed = true;
                Logger2.logThrowable(e);
            } finally {
                try {
                    bos.close();
                } catch( IOException e) {
                    Logger2.logThrowable(e);
                }
                if( null != bis ) {
                    try {
                        bis.close();
                    } catch( IOException e ) {
                        Logger2.logThrowable(e);
                    }
                }
            }
        }
    }

    private ThumbnailLoader() {
        ThumbnailDiskCache cache = new ThumbnailDiskCache();
        // HurlStack performs the network requests with HttpURLConnection.
        BasicNetwork network = new BasicNetwork(new HurlStack());
        mRequestQueue = new RequestQueue(cache, network);

        // The queue starts its own cache and network dispatchers over its queues, delivery and cache.
        mRequestQueue.start();

        mImageCache = new ReusableImageCache();
        // ImageLoader consults mImageCache before it queues anything on the request queue.
        mImageLoader = new ImageLoader(mRequestQueue, mImageCache);
        mImageContainerMap = new HashMap<>();
    }

    public static ThumbnailLoader getInstance () {
        return sInstance;
    }

    public void addInBitmapOptions(BitmapFactory.Options options) {
        mImageCache.addInBitmapOptions(options);
    }

    public void removeAll() {
        mImageCache.removeAll();
    }

    public void setThumbnail(final ThumbnailView thumbView,
            final String thumbUrl, final boolean isOwn) {

        if (mDefaultCover == null) {
            Resources res = thumbView.getContext().getResources();
            // default cover drawable resource
            mDefaultCover = BitmapFactory.decodeResource(res, 2131231125);
        }

        ImageLoader.ImageContainer container = mImageContainerMap.get(thumbView);

        // A container exists only if an earlier call for this view has not yet received a bitmap.
        if (container != null) {
            // 変更前のURLとCacheKeyが一致
            String key = ImageLoader.getCacheKey(thumbUrl,
                    thumbView.getLayoutWidth(), thumbView.getLayoutHeight());
            if (container.getCacheKey().equals(key)) {
                return;
            }
            // 一致しない場合はリクエストキャンセル
            container.cancelRequest();
        }

        // The target URL is recorded on the view before the request, so callbacks can spot a view
        // that has since been given another URL and ignore the stale result.
        thumbView.setTargetUrl(thumbUrl);
        thumbView.setSeries(isOwn);

        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                String targetUrl = thumbView.getTargetUrl();
                // An error for an out-of-date URL is ignored, which leaves the newer request's
                // container in the map.
                if (targetUrl != null && targetUrl.equals(thumbUrl)) {
                    mImageContainerMap.remove(thumbView);
                    thumbView.setImageBitmap(mDefaultCover);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                String targetUrl = thumbView.getTargetUrl();
                if (targetUrl != null && targetUrl.equals(thumbUrl)) {
                    // A response without a bitmap shows the default cover and keeps the container
                    // mapped; only a real bitmap ends the tracking.
                    if (arg0.getReusableBitmap() != null) {
                        mImageContainerMap.remove(thumbView);
                        thumbView.setReusableBitmap(arg0.getReusableBitmap());
                    } else {
                        thumbView.setImageBitmap(mDefaultCover);
                    }
                }
            }
        };

        container = mImageLoader.get(thumbUrl, listener,
                thumbView.getLayoutWidth(), thumbView.getLayoutHeight());

        // A container that already holds a bitmap needs no tracking; only unfinished ones are
        // stored so that a later call can detect a repeat or cancel it.
        if (container.getReusableBitmap() == null) {
            mImageContainerMap.put(thumbView, container);
        }
    }

    /**
     * Synchronized so that concurrent calls cannot both see null and start two refresh threads.
     */
    public synchronized void update() {
        if (mUpdateThread == null) {
            mUpdateThread = new UpdateThread();
            mUpdateThread.start();
        }
    }
}

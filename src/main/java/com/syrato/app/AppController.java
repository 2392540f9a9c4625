/*
 * Builds one Volley RequestQueue on first use, backed by a disk cache in the app's cache folder
 * and a network layer, and one ImageLoader on top of that same queue with an in-memory bitmap LRU
 * cache. onCreate stores the running Application in a static field, and other code reaches both
 * objects through getInstance. Every request added through addToRequestQueue carries a non-empty
 * tag, so a group of requests can later be found with the queue's cancelAll(tag).
 */
package com.syrato.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: holds the Volley request queue and image loader that the screens share.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until the Application's onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created and started on the first call; later calls return the same started
        // queue.
        if (requestQueue == null) {
            // Built on HttpURLConnection alone: Volley's default set-up also reaches for the Apache
            // HTTP client, which current Android no longer ships.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Calls getRequestQueue, which builds the queue if it is not there yet, so image loads
            // and plain requests share one queue.
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
        }
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, the simple class name, so "" becomes
        // "AppController".
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            // The capacity is in kilobytes, one eighth of the VM's maximum heap: a 256 MB heap
            // (262144 KB) gives 32768 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts in the same KB unit as the capacity, so eviction follows memory rather than
            // entry count: a 1000x1000 ARGB_8888 bitmap (4,000,000 bytes) counts as 3906, and one
            // under 1 KB counts as 0.
            return value.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}

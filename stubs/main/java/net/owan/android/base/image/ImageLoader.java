// Stand-in for the SDK's base library net.owan.android (not served): downloads images in the background and keeps them in memory.
package net.owan.android.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.owan.android.download.listener.ImageDownloadListener;

public class ImageLoader {
    private static ImageLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> cache = new HashMap<>();
    private final Set<String> loading = new HashSet<>();
    private final List<ImageDownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void register(ImageDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ImageDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The image when it has been downloaded; else null, and the download starts (once per url)
     * and its result goes to the listeners on the main thread.
     */
    public synchronized Bitmap getCachedBitmap(final String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bitmap = cache.get(url);
        if (bitmap == null && loading.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap b = download(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finished(url, b);
                        }
                    });
                }
            }, "ImageLoader").start();
        }
        return bitmap;
    }

    private void finished(String url, Bitmap bitmap) {
        synchronized (this) {
            loading.remove(url);
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        }
        for (ImageDownloadListener l : listeners) {
            if (bitmap != null) {
                l.onImageDownloadSuccess(url, bitmap);
            } else {
                l.onImageDownloadFailed(url);
            }
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), a library no package registry serves; only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image URL on a background thread and shows it on the main thread, keeping recent
 * bitmaps in memory. A view shows only the last URL given to it, so recycled list rows stay right.
 */
public class BitmapUtils {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Context context;
    private final Map<View, String> wanted = new WeakHashMap<>();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(final View view, final String url) {
        synchronized (wanted) {
            wanted.put(view, url);
        }
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                Bitmap bitmap;
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
                if (bitmap == null) {
                    return;
                }
                CACHE.put(url, bitmap);
                handler.post(() -> {
                    synchronized (wanted) {
                        if (!url.equals(wanted.get(view))) {
                            return;
                        }
                    }
                    show(view, bitmap);
                });
            } catch (IOException e) {
                // Nothing is shown when the image cannot be loaded.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}

/*
 * Loads drawables for URLs on a cached thread pool and hands the results to a listener on the main
 * thread. It checks three places in order: a process-wide soft-reference memory cache keyed by
 * URL, a disk cache on external storage named by the MD5 of the URL, and the network. lock and
 * unlock set a gate that tasks check before fetching, so a locked loader holds new work until it
 * is unlocked. Build loaders with createInstance, whose listener draws each result into the tag's
 * image view.
 */
package com.zenbenor.icon.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.happlay.mobile.weather.pro.R;
import com.zenbenor.icon.utils.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncDrawableLoader {
    private ExecutorService m_executorService;
    /**
     * An empty array used only as a monitor. It guards m_bAllowLoad, and queued tasks wait on it
     * while loading is locked.
     */
    private byte[] m_lock = new byte[0];
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread, where image views may
     * be changed.
     */
    final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_bAllowLoad = true;

    private int m_nMaxTaskCount = 3;

    private int m_nStart = Integer.MIN_VALUE, m_nEnd = Integer.MAX_VALUE;

    private Context m_context = null;
    private OnImageLoadListener m_listener = null;

    /**
     * canDraw is asked on the main thread with the position passed to the load. Returning false
     * drops the drawable.
     */
    public static interface AsyncDrawTag {
        boolean canDraw(int nPos);

        ImageView getDrawImageView();
    }

    public static interface OnImageLoadListener {
        void onImageLoadSuccess(int nPos, Drawable drawable, Object tag);

        void onImageLoadError(int nPos, Object tag);
    }

    /**
     * The constructor is private, so this is the only way to build a loader. The listener it
     * installs casts every tag to AsyncDrawTag, so a tag of any other type, passed straight to
     * loadImage, throws ClassCastException on the main thread.
     */
    public static AsyncDrawableLoader createInstance(Context context) {
        AsyncDrawableLoader imageCache = new AsyncDrawableLoader();
        imageCache.init(context);

        imageCache.setListener(new OnImageLoadListener() {
            @Override
            public void onImageLoadError(int nPos, Object tag) {
            }

            @Override
            public void onImageLoadSuccess(int nPos, Drawable drawable,
                                           Object tag) {
                AsyncDrawTag asyncDrawTag = (AsyncDrawTag) tag;
                if (asyncDrawTag.canDraw(nPos)) {
                    asyncDrawTag.getDrawImageView().setImageDrawable(drawable);
                }
            }
        });

        return imageCache;
    }

    /**
     * Static, so every loader shares it. SoftReference lets the garbage collector reclaim
     * drawables under memory pressure, so an entry can return null and the image is fetched again.
     */
    private static HashMap<String, SoftReference<Drawable>> s_imageCache = new HashMap<String, SoftReference<Drawable>>();

    private AsyncDrawableLoader() {

    }

    public OnImageLoadListener getListener() {
        return m_listener;
    }

    public void setListener(OnImageLoadListener listener) {
        m_listener = listener;
    }

    public void setLoadRange(int nStart, int nEnd) {
        // Throws AssertionError when nStart > nEnd.
        if (nStart > nEnd) throw new AssertionError();
        this.m_nStart = nStart;
        this.m_nEnd = nEnd;
    }

    private int init(Context context) {
        m_context = context;
        return 0;
    }

    /**
     * Only reopens the gate, releasing tasks that are waiting. It does not start any load itself.
     */
    public void loadImage() {
        unlock();
    }

    /**
     * Tasks already past the gate keep running. Only tasks that check m_bAllowLoad after this call
     * are held.
     */
    public void lock() {
        synchronized (m_lock) {
            m_bAllowLoad = false;
        }

    }

    public void unlock() {
        synchronized (m_lock) {
            m_bAllowLoad = true;
            // notifyAll wakes every task waiting at the gate in run().
            m_lock.notifyAll();
        }
    }

    /**
     * The executor is created lazily with a double check, locking on ExecutorService.class, which
     * is a lock shared across loaders. A cached pool adds threads as needed with no upper bound.
     */
    public ExecutorService getThreadPool() {
        if (m_executorService == null) {
            synchronized (ExecutorService.class) {
                if (m_executorService == null) {
                    m_executorService = Executors.newCachedThreadPool();
                }
            }
        }
        return m_executorService;
    }

    public void asyncLoadImage(final int nPos, String strUrl,
                               AsyncDrawTag drawTag) {
        asyncLoadImage(nPos, strUrl, drawTag, R.drawable.nopic);
    }

    /**
     * A cache hit sets the drawable at once on the caller's thread. On a miss, the default
     * resource shows immediately and the real image arrives later through the listener. drawTag
     * and its image view must not be null.
     */
    public void asyncLoadImage(final int nPos, String strUrl,
                               AsyncDrawTag drawTag, int nDefaultResId) {
        Drawable drawable = getDrawableInCache(strUrl);
        if (drawable != null) {
            drawTag.getDrawImageView().setImageDrawable(drawable);
        } else {
            drawTag.getDrawImageView().setImageResource(nDefaultResId);

            loadImage(nPos, strUrl, drawTag);
        }
    }

    public void loadImage(final int nPos, final String strUrl, final Object drawTag) {
        // A null or empty URL, or a null tag, queues nothing, so whatever the view already shows
        // stays.
        if (strUrl == null || strUrl.equals("") || drawTag == null) {
            return;
        }
        getThreadPool().submit(new Runnable() {

            @Override
            public void run() {
                // The gate uses two blocks. The first waits while locked. The second checks again,
                // so a task woken while loading has been locked again ends instead of loading.
                synchronized (m_lock) {
                    if (!m_bAllowLoad) {
                        try {
                            m_lock.wait();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                synchronized (m_lock) {
                    if (!m_bAllowLoad) {
                        return;
                    }
                }

                try {
                    // Every fetch is delayed 200 ms; a task interrupted by cancelTask ends here.
                    Thread.sleep(200);
                } catch (Exception e) {
                    return;
                }
                doLoadImage(strUrl, nPos, drawTag);
            }
        });
    }

    public Drawable getDrawableInCache(String strUrl) {
        synchronized (s_imageCache) {
            SoftReference<Drawable> softReference = s_imageCache.get(strUrl);
            if (softReference != null) {
                return softReference.get();
            }
        }
        return null;
    }

    private void doLoadImage(String strUrl, final int nPos, final Object drawTag) {
        // The cache is checked again on the worker, because another task may have fetched the same
        // URL in the meantime.
        Drawable drawable = getDrawableInCache(strUrl);

        if (drawable == null) {
            try {
                drawable = loadImageFromUrl(strUrl);
            } catch (IOException e) {
                // On IOException the error callback is posted and the drawable stays null, so
                // nothing is cached and no success is posted. Undecodable data gives null without
                // an exception, and then neither callback runs.
                if (m_listener != null) {
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_listener.onImageLoadError(nPos, drawTag);
                        }
                    });

                }
                e.printStackTrace();
            }

            if (drawable != null) {
                synchronized (s_imageCache) {
                    s_imageCache.put(strUrl, new SoftReference<Drawable>(
                            drawable));
                }
            }
        }

        // Success is posted for cache hits as well as fresh fetches, so the listener decides
        // whether the target still wants the image.
        if (drawable != null && m_listener != null) {
            final Drawable drawTemp = drawable;
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_listener.onImageLoadSuccess(nPos, drawTemp, drawTag);
                }
            });

        }
    }

    // SDK 在sdcard上的存放地址
    public Drawable loadImageFromUrl(String strUrl) throws IOException {
        // Without mounted external storage, the image comes straight from the network and is not
        // stored on disk.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return getDrawableFromUrl(strUrl);
        }

        String path = Environment.getExternalStorageDirectory().getPath() + "/"
                + "kxw" + "/" + "img" + "/";
        File dir = new File(path);

        // The file name is the MD5 of the URL, so the same URL always maps to the same file.
        File img = new File(path + "/" + MD5.getStrMD5(strUrl));
        // When the directory is missing it is created and no file can exist yet, so the code goes
        // straight to the download. Otherwise it tries an existing file first.
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (img.exists()) {
            FileInputStream imgStream = new FileInputStream(img);

            BufferedInputStream bis = new BufferedInputStream(imgStream);
            // createFromStream returns null for undecodable data, such as a file cut short; that
            // file is deleted and the image downloaded again below.
            Drawable drawable;
            try {
                drawable = Drawable.createFromStream(bis, "src");
            } finally {
                bis.close();
            }
            System.gc();

            if (drawable != null) {
                return drawable;
            }
            img.delete();
        }

        Drawable drawable = getDrawableFromUrl(strUrl);
        Bitmap bitmap;
        // Only BitmapDrawable results are saved, re-encoded as PNG, which ignores the quality
        // value of 100. Other drawables, and null, are returned without a disk copy.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            return drawable;
        }

        // If this file cannot be opened, the IOException reaches doLoadImage as a load error even
        // though the image was downloaded.
        FileOutputStream fos = new FileOutputStream(img);

        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        System.gc();

        return drawable;
    }

    /**
     * Waits up to 15 s to connect and 20 s for data. An HTTP error status makes getInputStream
     * throw, which the caller reports as a load error. The connection is closed in every case.
     */
    private Drawable getDrawableFromUrl(String strUrl) throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(20000);

            InputStream is = con.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            Drawable drawable = Drawable.createFromStream(bis, "src");
            bis.close();
            return drawable;
        } finally {
            con.disconnect();
            System.gc();
        }
    }

    /**
     * shutdownNow interrupts running tasks. A task in its 200 ms sleep then returns without
     * loading.
     */
    public synchronized void cancelTask() {
        if (m_executorService != null) {
            m_executorService.shutdownNow();
        }
    }

    /**
     * Clears the memory cache shared by every loader. Files already saved on disk are kept.
     */
    public void CleanCache() {
        if (s_imageCache != null) {
            synchronized (s_imageCache) {
                s_imageCache.clear();
            }
        }
    }

}

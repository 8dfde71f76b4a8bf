// Stand-in for xUtils 2 (com.lidroid.xutils), a library no package registry serves; only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs each request on its own background thread and calls back on the main thread. An instance
 * given an expiry with configCurrentHttpCacheExpiry keeps successful bodies in a cache shared by
 * all instances, and reads them from it until they expire.
 */
public class HttpUtils {
    private static final Map<String, String> CACHE_BODY = new HashMap<>();
    private static final Map<String, Long> CACHE_EXPIRES = new HashMap<>();

    private int timeout = 15000;
    private long cacheExpiry;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configCurrentHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
    }

    /**
     * Returns nothing, so a request cannot be cancelled and onCancelled is never called. In xUtils
     * 2, send returns an HttpHandler that can cancel the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final int timeout = this.timeout;
        final long expiry = cacheExpiry;
        handler.post(callBack::onStart);
        Thread thread = new Thread(() -> {
            String cached = expiry > 0 ? cached(url) : null;
            if (cached != null) {
                handler.post(() -> callBack.onSuccess(new ResponseInfo<>(cached)));
                return;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                try {
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        String msg = code + " " + conn.getResponseMessage();
                        handler.post(() -> callBack.onFailure(new HttpException(msg), msg));
                        return;
                    }
                    // The body is read in one piece and onLoading is never called. xUtils 2
                    // reports download progress through onLoading.
                    String body = read(conn.getInputStream());
                    if (expiry > 0) {
                        synchronized (CACHE_BODY) {
                            CACHE_BODY.put(url, body);
                            CACHE_EXPIRES.put(url, System.currentTimeMillis() + expiry);
                        }
                    }
                    handler.post(() -> callBack.onSuccess(new ResponseInfo<>(body)));
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                handler.post(() -> callBack.onFailure(new HttpException(e), e.toString()));
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static String cached(String url) {
        synchronized (CACHE_BODY) {
            Long expires = CACHE_EXPIRES.get(url);
            return expires != null && expires > System.currentTimeMillis() ? CACHE_BODY.get(url) : null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

/*
 * Keeps a local zipped HTML page under the cache directory, refreshes it from a URL built from the
 * device locale, SIM country, package name and network type, and extracts it beside the zip.
 * onCreate works out the URL, the zip path and the index path once. onStartCommand seeds the zip
 * from the bundled asset when it is absent. onHandleIntent then dispatches the actions sent by
 * display and downloadButNotDisplay. Downloading and unzipping run on a single-thread executor, so
 * they never overlap, and their durations are reported through RecommendGAHelper.
 */
package com.brivanix.weather.weatherproject.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 异步下载服务
 */
public class AsyncDownloadService extends IntentService {
    /**
     * 执行异步任务的线程池，固定一个线程，下载和解压依次进行，不会同时写同一个文件。
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);
    /**
     * 下载地址模板
     */
    private static final String URL_PATTERN = "https://recommend.example/index.zip?hl=%s&geo=%s&id=%s&nt=%s";
    /**
     * 本地存放根目录的文件夹路径，用于存放zip包的“父目录”。
     */
    private static final String FOLDER = "/recommend";
    /**
     * 下载地址
     */
    private URL mUrl;
    /**
     * 互推index.html文件所在的zip文件。
     */
    private File mZipFile;
    /**
     * 互推index文件，即首页文件。
     */
    private File mIndexFile;
    /**
     * 用于发送下载相关GA统计的helper，包括下载成功增统计，下载失败统计，解压成功统计和解压失败统计。
     */
    private RecommendGAHelper mGAHelper;

    public AsyncDownloadService() {
        super("AsyncDownloadService");
    }

    /**
     * The order matters: the zip path is taken from mUrl's path, and the index path is taken from
     * the zip path.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mUrl = createUrl();
        mZipFile = getZipFile(mUrl);
        mIndexFile = getIndexFile(mZipFile);
        mGAHelper = new RecommendGAHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the first start with no zip
        // copies and extracts the asset synchronously. It also runs again after a failed download
        // has deleted the zip.
        if (mZipFile != null && !mZipFile.exists()) {
            // 默认包不存在时，从asset文件夹中拷贝
            copyDefault();
            // 顺手解压一下
            unzip();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private static final String ACTION_DISPLAY = "ACTION_DISPLAY";
    private static final String ACTION_DOWNLOAND_UNZIP = "ACTION_DOWNLOAND_UNZIP";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Only the two action strings are acted on; an intent with any other action does
            // nothing.
            switch (intent.getAction()) {
                case ACTION_DISPLAY:
                    displayAndDownload();
                    break;
                case ACTION_DOWNLOAND_UNZIP:
                    downloadAndUnzipAsync();
                    break;
            }
        }
    }

    /**
     * 将zip压缩包解压。
     */
    private void unzip() {
        // Entries are written relative to the zip's folder, so an entry named index.html lands at
        // recommend/index.html, which is exactly the path getIndexFile produces.
        if (mZipFile == null || !mZipFile.exists()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        Log.d("互推插件", "开始解压");
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(mZipFile)));
            final byte[] buffer = new byte[1024];
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(mZipFile.getParentFile(), ze.getName());
                // 防止条目路径跳出解压目录
                String parentPath = mZipFile.getParentFile().getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(parentPath) && !filePath.startsWith(parentPath + File.separator)) {
                    throw new IOException("Illegal zip entry: " + ze.getName());
                }
                // A directory entry creates itself, and a file entry creates its parent, so
                // archives that omit directory entries still extract.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive, so the loop copies one file per entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
            Log.d("互推插件", "解压成功");
            long endTime = System.currentTimeMillis();
            mGAHelper.sendTimingEvent("解压", "成功", (endTime - startTime));
        } catch (Exception e) {
            // Deleting the index on failure makes the next displayAndDownload take the
            // download-then-show path instead of opening a half-extracted page.
            mIndexFile.delete();
            e.printStackTrace();
            Log.d("互推插件", "解压失败");
            long endTime = System.currentTimeMillis();
            mGAHelper.sendTimingEvent("解压", "失败", (endTime - startTime));
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建下载地址。
     *
     * @return 下载地址。
     */
    private URL createUrl() {
        // The values are inserted without URL encoding. For example, locale en_US and SIM country
        // "us" become hl=en_US&geo=US. The network type is empty when there is no active network.
        String language = Locale.getDefault().toString();
        String country = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        String id = getPackageName();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        String networkType;
        if (info != null) {
            networkType = info.getTypeName();
        } else {
            networkType = "";
        }
        String urlStr = String.format(URL_PATTERN, language, country, id, networkType);
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取本地zip包
     *
     * @param url 下载的地址。
     * @return 返回本地zip包文件，未必存在哦。
     */
    private File getZipFile(URL url) {
        // mkdir creates only this one level, inside the app's cache directory.
        File downloadFolder = new File(getCacheDir(), FOLDER);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdir();
        }
        // substring keeps the leading slash. A path of /index.zip yields "/index.zip", which File
        // resolves inside the folder as recommend/index.zip.
        String urlPath = url.getPath();
        int index = urlPath.lastIndexOf("/");
        String zipFileName = urlPath.substring(index);
        return new File(downloadFolder, zipFileName);
    }

    /**
     * 获取indexFile.
     *
     * @param zipFile 下载的zip包
     * @return 返回indexfile,未必存在哦。
     */
    private File getIndexFile(File zipFile) {
        // Replaces every ".zip" in the whole path, turning .../recommend/index.zip into
        // .../recommend/index.html.
        String indexString = zipFile.getPath().replace(".zip", ".html");
        return new File(indexString);
    }

    /**
     * 下载。
     */
    private void download() {
        long startTime = System.currentTimeMillis();
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            Log.d("互推插件", "开始下载");
            // A 30 second connect timeout and a 30 second read timeout bound a stalled request.
            // Turning caches off forces a fresh copy from the server.
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            // A non-200 response writes nothing and reports no success, and the previous zip is
            // kept.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                // Overwrites the existing zip in place. If the stream fails partway, the catch
                // block deletes it, so unzip skips it and the next onStartCommand reseeds it from
                // the asset.
                fos = new FileOutputStream(mZipFile);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                Log.d("互推插件", "下载成功");
                long endTime = System.currentTimeMillis();
                mGAHelper.sendTimingEvent("下载", "成功", (endTime - startTime));
            }
        } catch (IOException e) {
            mZipFile.delete();
            e.printStackTrace();
            Log.d("互推插件", "下载失败");
            long endTime = System.currentTimeMillis();
            mGAHelper.sendTimingEvent("下载", "失败", (endTime - startTime));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载并解压。
     */
    private void downloadAndUnzip() {
        // unzip runs even when download wrote nothing, for example on a non-200 response, so the
        // existing zip is simply extracted again.
        download();
        unzip();
    }

    /**
     * 异步下载并解压。
     */
    private void downloadAndUnzipAsync() {
        // The task runs on the one-thread pool, so onHandleIntent returns at once. Such tasks run
        // one after another, never writing the same files at the same time.
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                downloadAndUnzip();
            }
        });
    }

    /**
     * 如果本地存在index文件，立刻显示并且异步下载；
     * 如果不存在，优先下载并且显示。
     */
    private void displayAndDownload() {
        // With a cached page, the page is shown at once and refreshed in the background, so new
        // content appears only on a later display.
        if (mIndexFile.exists()) {
            RecommendActivity.startRecommendActivity(this, getIndexUri());
            downloadAndUnzipAsync();
        } else {
            // Without a cached page, the worker thread downloads first and opens the page only if
            // extraction produced the index file; otherwise nothing is shown.
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    downloadAndUnzip();
                    if (mIndexFile.exists()) {
                        RecommendActivity.startRecommendActivity(AsyncDownloadService.this, getIndexUri());
                    }
                }
            });
        }
    }

    private String getIndexUri() {
        String uriId = "?id=" + getPackageName();
        return Uri.fromFile(mIndexFile).toString() + uriId;
    }

    /**
     * 异步下载并解压。
     *
     * @param context the context of the caller.
     */
    public static void downloadButNotDisplay(Context context) {
        // Starting the service runs onCreate if needed, then onStartCommand, which may seed the
        // zip, and then queues this intent for onHandleIntent.
        Intent intent = new Intent(context, AsyncDownloadService.class);
        intent.setAction(ACTION_DOWNLOAND_UNZIP);
        context.startService(intent);
    }

    /**
     * 立刻显示。
     *
     * @param context the context of the caller.
     */
    public static void display(Context context) {
        // Goes through the same start-up path as downloadButNotDisplay, but its action leads to
        // displayAndDownload.
        Intent intent = new Intent(context, AsyncDownloadService.class);
        intent.setAction(ACTION_DISPLAY);
        context.startService(intent);
    }

    /**
     * 拷贝asset文件夹下的zip包文件。
     */
    private void copyDefault() {
        // Copies assets/index.zip over mZipFile. Errors are only printed, so the caller still goes
        // on to unzip.
        AssetManager assetManager = getAssets();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open("index.zip");
            out = new FileOutputStream(mZipFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Shows a web page, given as an intent extra, inside a WebView under a toolbar.
 * startRecommendActivity passes the URL, and onCreate enables cookies, configures the WebView and
 * loads the page. Link clicks and pop-up windows stay inside the activity. Back walks the WebView
 * history before closing. onStart and onStop report a screen view and the visible duration through
 * RecommendGAHelper.
 */
package com.brivanix.weather.weatherproject.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivanix.weather.weatherproject.R;

public class RecommendActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the page URL travels.
     */
    private static final String URL = "URL";
    private RecommendGAHelper mGAHelper;
    private WebView mWebView;
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context such as a service
     * or receiver.
     */
    public static void startRecommendActivity(Context context, String url) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cookies are turned on globally before any page loads. Third-party cookies need a
        // separate per-WebView switch on API 21 and up, set further down.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        setContentView(R.layout.activity_recommend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        // Without a URL extra no WebView is set up and mWebView stays null, which onKeyDown and
        // onStop check for.
        if(intent != null) {
            String url = intent.getStringExtra(URL);
            if (url != null) {
                mWebView = (WebView) findViewById(R.id.webview);
                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setSupportMultipleWindows(true);
                // LOAD_NO_CACHE fetches every resource from the network, and onStop also clears
                // the cache.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(mWebView,true);
                }
                mWebView.loadUrl(url);
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
                        WebView newWebView = new WebView(view.getContext());  //Create a new webview
                        view.addView(newWebView);  //Add it to the view system
                        WebView.WebViewTransport transport = (WebView.WebViewTransport)message.obj;
                        transport.setWebView(newWebView); //Bind the new webview to the transport
                        message.sendToTarget();
                        return true;
                    }
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // Only non-empty titles replace the activity title, so the previous title
                        // stays while a page has none.
                        if (!TextUtils.isEmpty(title)) {
                            setTitle(title);
                        }
                    }
                });
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
                        return true;
                    }
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        view.loadUrl(request.getUrl().toString());
                        getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
                        return true;
                    }
                });
            }
        }
        mGAHelper = new RecommendGAHelper(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up or close button ends the activity whatever the page history is.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history, and only closes the activity when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Set in onStart and used in onStop to compute time on screen, e.g. a start at 1000 ms and a
     * stop at 6000 ms reports 5000.
     */
    private long mStart;
    @Override
    protected void onStart() {
        super.onStart();
        mGAHelper.sendScreenView("推荐");
        mStart = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        long end = System.currentTimeMillis();
        mGAHelper.sendTimingEvent("推荐", "打开时间", end - mStart);
        if (mWebView != null) {
            // clearCache(true) also deletes cached files on disk.
            mWebView.clearCache(true);
        }
        super.onStop();
    }
}

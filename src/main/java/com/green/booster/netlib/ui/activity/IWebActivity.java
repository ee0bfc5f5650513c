/*
 * Base screen that shows one web page in a ProgressWebView and swaps in an error panel when
 * loading fails. onCreate inflates the subclass's layout, then initViews binds the views, sets
 * their localized texts, configures the WebView, calls the subclass's init and starts loading
 * weburl. The WebViewClient records failures in the shared isError flag, and onPageFinished reads
 * that flag to choose which view is visible. beginLoad clears the flag before every load, so it
 * only covers the current attempt.
 */
package com.green.booster.netlib.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.ui.widget.ProgressWebView;

public abstract class IWebActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "IWebActivity";
    private int layoutId;
    /**
     * Set by onReceivedError and read when the page finishes; it stays true until the next
     * beginLoad.
     */
    private boolean isError = false;
    protected String weburl;
    private View ll_error;
    protected TextView tv_reload,tv_errorload;
    protected ProgressWebView webView;
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayoutId must run before this, since layoutId is otherwise 0; the layout must contain
        // the webview, ll_error, tv_reload and tv_errorload ids read below.
        setContentView(layoutId);
        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.webview);
        ll_error = findViewById(R.id.ll_error);
        tv_reload = findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);
        tv_reload.setText(AccelLang.getString("lan_a28"));
        tv_errorload = findViewById(R.id.tv_errorload);
        tv_errorload.setText(AccelLang.getString("lan_a27"));
        initWebSetting();
        // init runs after the WebView is configured and before the load below, so a subclass can
        // set weburl here.
        init();
        beginLoad();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // tv_back only reaches this branch if a subclass registers this listener on it.
        if (i == R.id.tv_back) {
            finish();
        } else if (i == R.id.tv_reload) {
            beginLoad();
        }
    }

    private void initWebSetting(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        // Consuming long presses stops the WebView's default long-press handling, such as text
        // selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView; returning true tells the WebView the load
                // is handled here.
                if (url != null)
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError:" + errorCode);
                isError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // An error reported at any point during this load hides the page and shows the
                // error panel with its reload button.
                if (isError) {
                    Log.e(TAG, "onPageFinished but error");
                    webView.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG, "onPageFinished and success");
                    ll_error.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        beginLoad();
    }

    protected void beginLoad() {
        // Cleared first so an earlier failure does not hide a page that now loads.
        isError = false;
        webView.loadUrl(weburl);
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}

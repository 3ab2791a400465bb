/*
 * Shows one web page in a WebView. The title and URL come from a string array handed to the
 * activity. setWeb configures the view, sets a cookie for the URL and loads it with a Referer
 * header. Leaving by the back arrow or the back key clears every cookie, blanks the page and
 * finishes the activity.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.webView)
    WebView webView;
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.title_text)
    TextView title_text;
    /**
     * Set in initView before setWeb runs, because setWeb both sets the cookie for this URL and
     * loads it.
     */
    private String url = "";

    @Override
    public void initView() {
        // Index 0 is the title and index 1 is the URL. An array with fewer than two elements
        // throws here.
        title_text.setText(getInActivityStrValues()[0]);
        url = getInActivityStrValues()[1];
        setWeb();


    }

    @Override
    public void addEvent() {

    }

    private void setWeb() {
        final Map extraHeaders = new HashMap();
        extraHeaders.put("Referer", "http://www.baidu.com");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Each link followed inside the page is loaded again with the same Referer header.
            // Returning true stops the WebView from also loading it on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 view.loadUrl(url, extraHeaders);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//是否允许执行js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);//设置是否支持缩放
        webSettings.setDomStorageEnabled(true);//设置适应Html5
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This encoding applies only to pages that declare no charset of their own.
        webSettings.setDefaultTextEncodingName("gbk");
        // The cookie is written before loadUrl so it is already in the store when the first
        // request goes out.
        synCookies(this, url);
        webView.loadUrl(url, extraHeaders);


    }

    //同步一下cookie
    public  void synCookies(Context context, String url) {
        // createInstance must come before CookieSyncManager.getInstance below. Session cookies are
        // dropped before the single fixed cookie is set, and sync flushes the store.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url,"uid=1243432");

        CookieSyncManager.getInstance().sync();
    }

    private void removeCookie(Context context) {
        // Removes every cookie, not just the one synCookies set, and then flushes the store.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Event(value = R.id.left_layout, type = View.OnClickListener.class)
    private void onEventClick(View view) {
        switch (view.getId()) {
        case R.id.left_layout:
            removeCookie(this);
            // Loading an empty document blanks the page before the activity closes.
            webView.loadData("", "text/html", "utf-8");
            finish();
        }


    }

    @Override
    public void isNetWorkConnected(boolean isConn) {
        if (!isConn) {
            showMsg(R.string.check_network);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key exactly like the back arrow. Every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            removeCookie(this);
            webView.loadData("", "text/html", "utf-8");
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

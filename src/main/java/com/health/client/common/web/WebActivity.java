/*
 * A WebView screen: onCreate calls the overridable init() and only then loads the URL extra. This
 * order lets subclasses configure the view or add JS interfaces before the first load.
 * Page-finished events turn on mCanClick, and received titles go to the title bar. The back key
 * and the title bar's back both call back(true), which steps back through the page history before
 * it closes the screen.
 */
package com.health.client.common.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;

/**
 * 网页界面：显示 web_url 指向的网页(web_type: 0隐私条款, 1商城/商品, 2任务前填写或任务后查看, 3任务后填写, 4任务前查看)，
 * 标题取网页标题。子类在 init() 中添加自己的标题栏按钮和JS接口，在 back(boolean) 中处理返回。
 */
public class WebActivity extends BaseActivity {

    /**
     * When this extra is missing, nothing is loaded.
     */
    public static final String EXTRA_WEB_URL = "web_url";

    protected WebView mWebView;
    /** 网页加载完成前为false，子类据此忽略标题栏按钮的点击 */
    protected boolean mCanClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Must come before loadUrl, because init creates and configures mWebView.
        init();
        String url = getIntent().getStringExtra(EXTRA_WEB_URL);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void init() {
        // The title stays empty until the page reports one.
        initTitle("");
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Once a WebViewClient is set, links open inside this WebView instead of going to another
        // app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only set to true here and never reset, so it stays true through later
                // navigations in the same view.
                mCanClick = true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleBar.setTitle(title);
            }
        });
    }

    @Override
    protected void back() {
        // The title bar's back behaves the same as the back key.
        back(true);
    }

    /**
     * 返回：网页有历史时后退一页，否则 isQuit 为true时关闭界面
     */
    protected void back(boolean isQuit) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (isQuit) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(true);
            // The back key is always consumed, even when back(true) finds no history and calls
            // finish().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is released before the activity's own teardown.
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /** 提供给网页调用的接口(addJavascriptInterface)，子类添加各自的方法 */
    public class JsToAndroid {
    }
}

/*
 * Dialog that shows a bundled asset page, js.html, in a WebView with JavaScript on, and takes the
 * page's result through the JsBridge object exposed as jsBridge. When the page calls getData, a
 * non-empty JSON string without "cancel" is parsed into a JyVo for the callback, and every call
 * dismisses the dialog.
 */
package com.welnotro.app.widget;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.utils.GsonUtil;
import com.welnotro.app.vo.JyVo;

public class JyDialog extends BaseDialog {
    private BaseActivity activity;

    ClickCallBack callBack;
    private WebView webview;
    private WebSettings webSettings;

    public static JyDialog newInstance(BaseActivity activity, ClickCallBack callBack) {
        return new JyDialog(activity, callBack);
    }

    private JyDialog(final BaseActivity activity, final ClickCallBack callBack) {
        super(activity, R.layout.dialog_jy);
        this.activity = activity;
        this.callBack = callBack;
        initView();

    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ClickCallBack {
        void close(JyVo vo);
    }

    private void initView() {
        webview = (WebView) findViewById(R.id.webview);
        webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each load fetch fresh content instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            // Loads every followed link in this same view and returns true, so navigation stays
            // inside the dialog.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });
        // 将JavaScriptInterface应用于webView
        webSettings.setJavaScriptEnabled(true);
        // Registered before loadUrl so that the page can find jsBridge when it first runs.
        webview.addJavascriptInterface(new JsBridge(), "jsBridge");
        // 加载本地js.html作为主网页
        webview.loadUrl("file:///android_asset/js.html");
    }

    public class JsBridge {
        /**
         * Called from page script on a WebView thread rather than the main thread, so
         * callBack.close runs on that thread too.
         */
        @JavascriptInterface
        public void getData(String json) {
            // The cancel test is a substring check on the whole string, so "cancel" anywhere, even
            // inside a field value, skips the callback.
            if (!TextUtils.isEmpty(json) && !json.contains("cancel")) {
                JyVo jyVo = GsonUtil.getObject(json, JyVo.class);
                callBack.close(jyVo);
            }
            dismiss();
        }

    }
}

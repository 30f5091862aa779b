package com.welnotro.app.ui.home

import android.webkit.WebView
import android.webkit.WebViewClient
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.widget.TitleBar

/** Shows the web page of the "href" extra (ads and outside links); links open in the same view. */
class AdWebview : BaseActivity() {
    override fun setLayout(): Int = R.layout.activity_ad_webview

    override fun doCreateAct() {
        val webView = findViewById<WebView>(R.id.web_view)
        TitleBar(this).back { _ -> if (webView.canGoBack()) webView.goBack() else finish() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                TitleBar(this@AdWebview).title(view.title ?: "")
            }
        }
        intent.getStringExtra("href")?.let { webView.loadUrl(it) }
    }
}

/*
 * Opens one web page in a WebView with JavaScript enabled. It reads its title, URL and
 * progress-wheel flag from the starting intent and hides the wheel once a page finishes loading.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.mymariahsboutique.R

/** A web page: extras `title`, `url`, and `progresswheel_enabled` (a progress wheel until the page has loaded). */
class HTMLActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)
        // A missing title extra gives an empty title.
        title = intent.getStringExtra("title") ?: ""
        val progress = findViewById<View>(R.id.html_progress)
        // The wheel stays hidden unless the extra is true.
        progress.visibility = if (intent.getBooleanExtra("progresswheel_enabled", false)) View.VISIBLE else View.GONE
        val webView = findViewById<WebView>(R.id.html_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Once hidden, the wheel is not shown again for later page loads.
                progress.visibility = View.GONE
            }
        }
        // A missing url extra loads the empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}

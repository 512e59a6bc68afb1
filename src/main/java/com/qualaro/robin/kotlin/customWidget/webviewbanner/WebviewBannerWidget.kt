/*
 * Hosts one web page or HTML snippet in a WebView with a loading indicator, and relays the page's
 * JavaScript calls to CartBridge. loadContent stores a one-shot callback that onPageFinished fires
 * with the main-frame HTTP status. resetContent clears that callback and loads a blank page whose
 * finish is ignored. Page calls arrive on the WebView's bridge thread and are posted to the main
 * thread with the host Activity; each reply is posted back to the page as a quoted JSON string.
 */
package com.qualaro.robin.kotlin.customWidget.webviewbanner

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.config.AppConfig
import com.mymariahsboutique.R
import com.qualaro.robin.kotlin.cart2.CartBridge
import com.qualaro.robin.kotlin.customWidget.CustomWidgetHelper
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * A web block (a code block of the app's low-code pages): a WebView and its loading indicator.
 * The page calls the app through `window.CartBridge.<call>(json)`; every answer comes back as JSON
 * text through `window.onCartBridgeResponse(text)`, and app context updates through
 * `window.onAppContextUpdate(text)`.
 */
class WebviewBannerWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The code block id the page names in its set-web-view-content calls. */
    var codeBlockId = ""

    private val webView: WebView
    private val loading: View
    /**
     * Reset to 200 on each load and overwritten only by a main-frame HTTP error. A page that loads
     * fine reports 200, and one answering 404 reports 404.
     */
    private var responseCode = 200
    /**
     * One-shot: it is cleared before it is invoked, so later page finishes do not call it again.
     */
    private var onLoaded: ((Int) -> Unit)? = null
    private val main = Handler(Looper.getMainLooper())

    init {
        LayoutInflater.from(context).inflate(R.layout.view_webview_banner, this, true)
        webView = findViewById(R.id.banner_webview)
        loading = findViewById(R.id.banner_loading)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Exposed to the page as window.CartBridge; only methods marked @JavascriptInterface can
        // be reached from it.
        webView.addJavascriptInterface(PageBridge(), "CartBridge")
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                // Errors on subresources such as images or scripts do not change the status passed
                // to the callback.
                if (request.isForMainFrame) responseCode = errorResponse.statusCode
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // The blank page from resetContent must not hide the loader or fire a callback.
                if (url == BLANK) return
                loading.visibility = View.GONE
                val done = onLoaded
                // Clearing before invoking means a callback that starts a new load keeps its newly
                // stored callback.
                onLoaded = null
                done?.invoke(responseCode)
            }
        }
    }

    fun updateAppContext(appContext: String) {
        // JSONObject.quote turns the text into a JavaScript string literal, so quotes and newlines
        // cannot break the script. The && guard skips the call when the page defines no handler.
        webView.evaluateJavascript("window.onAppContextUpdate && window.onAppContextUpdate(" + JSONObject.quote(appContext) + ")", null)
    }

    /**
     * Dropping the callback first stops an unfinished load from reporting after the reset.
     */
    fun resetContent() {
        onLoaded = null
        webView.stopLoading()
        webView.loadUrl(BLANK)
    }

    fun showLoading() {
        loading.visibility = View.VISIBLE
        // Makes this indicator the one CustomWidgetHelper.hideLoader hides; the weak reference
        // does not keep the view alive.
        CustomWidgetHelper.loader = WeakReference(loading)
    }

    /** Loads a URL (with the app info appended) or HTML; [callback] gets the page's HTTP status once it has loaded. */
    fun loadContent(contentData: String, isUrl: Boolean, contentType: String, webViewId: String, callback: (Int) -> Unit) {
        responseCode = 200
        onLoaded = callback
        if (isUrl) {
            val separator = if (contentData.contains("?")) "&" else "?"
            webView.loadUrl(contentData + separator + "appInfo=" + CartBridge.buildAppInfoParam(true, webViewId))
        } else {
            // HTML gets the shop's domain as its base URL, so relative links resolve against the
            // shop.
            webView.loadDataWithBaseURL("https://" + AppConfig.SHOP_DOMAIN + "/", contentData, "text/html", "UTF-8", null)
        }
    }

    private fun answer(response: String) {
        // evaluateJavascript must run on the main thread, and bridge callbacks may come from other
        // threads, so the call is posted.
        main.post { webView.evaluateJavascript("window.onCartBridgeResponse && window.onCartBridgeResponse(" + JSONObject.quote(response) + ")", null) }
    }

    private fun activity(): Activity {
        var c = context
        // Unwraps ContextWrapper layers until it reaches an Activity, so the widget must be
        // created with an Activity-based context.
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        return c
    }

    /** Runs a page call on the main thread, where the cart bridge and its listener work. */
    private fun onMain(call: (Activity) -> Unit) {
        main.post {
            try {
                call(activity())
            } catch (e: JSONException) {
                // Only JSONException is caught here; in that case the page gets no reply.
                e.printStackTrace()
            }
        }
    }

    /** The page's calls, each with the JSON text the cart bridge reads. */
    inner class PageBridge {
        /**
         * One CartBridge per widget, shared by all of the page's calls.
         */
        private val bridge = CartBridge()

        @JavascriptInterface
        fun addLineItem(json: String) = onMain {
            // The page is answered first, then the same response is handed back to the bridge's
            // addToCartResponse.
            bridge.addLineItemToCart(json, it) { response, _ ->
                answer(response)
                bridge.addToCartResponse(response)
            }
        }

        @JavascriptInterface
        fun updateLineItem(json: String) = onMain { bridge.updateLineItem(json, it) { response -> answer(response) } }

        @JavascriptInterface
        fun removeLineItem(json: String) = onMain {
            bridge.removeLineItemFromCart(json, it) { response ->
                answer(response)
                bridge.removeFromCartResponse(response)
            }
        }

        @JavascriptInterface
        fun navigateToPage(json: String) = onMain { bridge.navigateToPage(json) { response -> answer(response) } }

        @JavascriptInterface
        fun showMessage(json: String) = onMain { bridge.showMessage(json, it) { response -> answer(response) } }

        /**
         * The stored-value actions return their reply directly, and it is sent at once.
         */
        @JavascriptInterface
        fun getStoredValue(json: String) = onMain { answer(CartBridge.getStoredValueAction(it, json)) }

        @JavascriptInterface
        fun setStoredValue(json: String) = onMain { answer(CartBridge.setStoredValueAction(it, json)) }

        @JavascriptInterface
        fun setWebViewContent(json: String) = onMain { CartBridge.setWebViewContentFromJson(json, it) { response -> answer(response) } }

        /**
         * The page gets no reply for this call.
         */
        @JavascriptInterface
        fun sendFormData(json: String) = onMain { bridge.getWebViewFormData(json) }
    }

    private companion object {
        /**
         * Used both to clear the WebView and to recognise that clearing load in onPageFinished.
         */
        const val BLANK = "about:blank"
    }
}

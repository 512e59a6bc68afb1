/*
 * Hosts the home and cart fragments in one container and handles cart callbacks. Add and remove
 * responses redraw the cart on the UI thread. Web block content requests are routed to the widget
 * with a matching code block id, and navigation is passed on to CartBridge.
 */
package com.qualaro.robin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.mymariahsboutique.R
import com.qualaro.robin.kotlin.cart2.CartBridge
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget
import com.qualaro.utils.GeneralUtils
import org.json.JSONObject

/** The launcher: a home page (the configured web block) and the cart, with the cart count below. */
class HomeActivity : AppCompatActivity(), CartBridge.CartListener {

    /** The last form data a page sent. */
    var webViewFormData: JSONObject? = null
        /**
         * Only getWebViewFormData writes this; other code can only read it.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Registers this activity for cart callbacks before any fragment is shown.
        CartBridge().setListener(this)
        findViewById<View>(R.id.home_button).setOnClickListener { loadHomeFragment() }
        findViewById<View>(R.id.cart_button).setOnClickListener { loadCartFragment() }
        // Only a fresh start picks the page from the intent. After recreation, the fragment
        // manager's restored fragment stays in place.
        if (savedInstanceState == null) openPage(intent)
        // Runs on every creation, so the cart views match the stored cart from the start.
        refreshCartViews()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent sent to the running activity switches the page by the same rule.
        openPage(intent)
    }

    private fun openPage(intent: Intent) {
        // Any value other than "cart", including a missing extra, opens the home page.
        if (intent.getStringExtra(EXTRA_PAGE) == PAGE_CART) loadCartFragment() else loadHomeFragment()
    }

    private fun show(fragment: Fragment) {
        // Replace is used without a back stack, so Back does not step between home and cart.
        supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment).commit()
    }

    override fun loadHomeFragment() = show(HomeFragment())

    override fun loadCartFragment() = show(CartFragment())

    /** Shows the cart as it is now: the cart's lines, its web blocks' app context and the count. */
    fun refreshCartViews() {
        (supportFragmentManager.findFragmentById(R.id.home_container) as? CartFragment)?.showCart()
        // This runs whether or not the cart is the page on screen.
        GeneralUtils.reloadActivity(this, this)
    }

    /**
     * Both responses hop to the UI thread, because refreshCartViews touches views.
     */
    override fun addToCartResponse(response: String?) = runOnUiThread { refreshCartViews() }

    override fun removeFromCartResponse(response: String?) = runOnUiThread { refreshCartViews() }

    override fun getWebViewFormData(jsonObject: JSONObject?) {
        webViewFormData = jsonObject
    }

    override fun setWebViewContent(codeBlockId: String, contentType: String, contentData: String, visibility: Boolean,
                                   actionId: String, callback: (String) -> Unit) {
        // Searches the whole window's view tree, not only the current fragment.
        val widget = findWidget(window.decorView, codeBlockId)
        if (widget != null) {
            CartBridge.loadWebViewBannerAsync(widget, contentType, contentData, visibility, actionId, codeBlockId, callback)
        } else {
            // If no widget has that id, the caller gets the 1023 error JSON instead of a load.
            callback(CartBridge.buildErrorJson(R.string.error_1023, R.string.error_1023_msg, actionId, this))
        }
    }

    private fun findWidget(view: View, codeBlockId: String): WebviewBannerWidget? {
        // A depth-first search. When two widgets share an id, the first in child order wins.
        if (view is WebviewBannerWidget && view.codeBlockId == codeBlockId) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findWidget(view.getChildAt(i), codeBlockId)?.let { return it }
        }
        return null
    }

    override fun lowCodePageNavigation(navigationType: String, handle: String, actionId: String, callback: (String) -> Unit) {
        // The SOURCE label tells CartBridge that the navigation came from a low-code page.
        CartBridge.handleNavigation(navigationType, handle, this, SOURCE, actionId, callback)
    }

    override fun updateCartCount(count: Int) {
        findViewById<TextView>(R.id.cart_count).text = count.toString()
    }

    companion object {
        /** Intent extra naming the page to open; [PAGE_CART] opens the cart, anything else the home page. */
        const val EXTRA_PAGE = "page"
        const val PAGE_CART = "cart"
        private const val SOURCE = "Low Code Page"
    }
}

/*
 * Maps a deep link's type and value, or a parsed URI, to one of two screens: HomeActivity with a
 * page extra, or HTMLActivity loading a shop address built from AppConfig.SHOP_DOMAIN. route and
 * openUri decide the target, while openHome and openWebPage only build and start the Intent.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.config.AppConfig
import app.config.DeepLinkMapping
import com.qualaro.robin.activity.HTMLActivity
import com.qualaro.robin.activity.HomeActivity
import java.net.URI

/**
 * Opens what a deep link names: `url` a web page (an empty one the home page), `page` "cart" (or `cart`)
 * the cart, other pages, `product` and `category` handles the shop's web page.
 */
object DeepLinkRouter {

    @JvmStatic
    fun route(activity: Activity, context: Context, deepLinkMapping: DeepLinkMapping, source: String) {
        // A null value becomes empty, so a url link with no value opens the home page with an
        // empty page extra.
        val value = deepLinkMapping.value ?: ""
        // A type outside these five matches no branch, so nothing is started.
        when (deepLinkMapping.type) {
            "url" -> if (value.isEmpty()) openHome(activity, "") else openWebPage(activity, deepLinkMapping.name ?: "", value)
            "cart" -> openHome(activity, HomeActivity.PAGE_CART)
            "page" -> if (value == HomeActivity.PAGE_CART) openHome(activity, value) else openWebPage(activity, value, shopUrl("pages", value))
            "product" -> openProduct(context, value, source, "")
            "category" -> openWebPage(activity, value, shopUrl("collections", value))
        }
    }

    @JvmStatic
    fun openProduct(context: Context, handle: String, source: String, title: String) {
        openWebPage(context, title.ifEmpty { handle }, shopUrl("products", handle))
    }

    /** A shop link (`/products/<handle>`, `/collections/<handle>`) opens that page; any other link opens as a web page. */
    @JvmStatic
    fun openUri(uri: URI, context: Context, activity: Activity, source: String, title: String) {
        // Empty pieces are dropped, so "/products/dress/" and "products/dress" both give
        // [products, dress] with handle dress, and a null path gives no segments.
        val segments = (uri.path ?: "").split("/").filter { it.isNotEmpty() }
        val handle = segments.getOrElse(1) { "" }
        when {
            // Only the first two segments count: /products/dress/extra still opens dress, while
            // /products alone falls to the else branch and opens the whole URI.
            segments.firstOrNull() == "products" && handle.isNotEmpty() -> openProduct(context, handle, source, title)
            segments.firstOrNull() == "collections" && handle.isNotEmpty() -> openWebPage(activity, title.ifEmpty { handle }, shopUrl("collections", handle))
            else -> openWebPage(activity, title, uri.toString())
        }
    }

    private fun shopUrl(kind: String, handle: String) = "https://" + AppConfig.SHOP_DOMAIN + "/" + kind + "/" + handle

    private fun openHome(context: Context, page: String) {
        // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task and finishes the
        // activities above it. The existing activity receives the new page extra through
        // onNewIntent, so no second copy is created.
        context.startActivity(Intent(context, HomeActivity::class.java).putExtra(HomeActivity.EXTRA_PAGE, page)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    private fun openWebPage(context: Context, title: String, url: String) {
        // The extra keys "title" and "url" are plain strings that the receiving side must spell
        // the same way; CartBridgeTest reads "url" back from the started intent.
        context.startActivity(Intent(context, HTMLActivity::class.java).putExtra("title", title).putExtra("url", url))
    }
}

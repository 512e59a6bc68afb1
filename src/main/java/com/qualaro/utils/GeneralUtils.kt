package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.Toast
import app.config.AppConfig
import app.config.AppSettings
import com.qualaro.robin.kotlin.cart2.CartBridge
import java.nio.charset.StandardCharsets

object GeneralUtils {
    private const val VARIANT_GID = "gid://shopify/ProductVariant/"

    /** Shows [message] as a short toast, on the main thread. */
    @JvmStatic
    fun showToast(context: Context, message: String) {
        onMainThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    /** Brings the activity's cart views up to date: the cart count and the cart web views. */
    @JvmStatic
    fun reloadActivity(context: Context, activity: Activity) {
        activity.runOnUiThread {
            CartBridge.updateCartBadge(CartBridge.getCartLineItems(context).sumOf { it.quantity })
            CartBridge.refreshCartWebViews(context)
        }
    }

    /**
     * The numeric variant id of a Storefront variant global id, Base64-encoded or plain
     * ("gid://shopify/ProductVariant/N"). Any other text comes back as it is, null as "".
     */
    @JvmStatic
    fun decodeVariantId(variantId: String?): String {
        if (variantId == null) return ""
        val decoded = try {
            String(Base64.decode(variantId, Base64.DEFAULT), StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            ""
        }
        val globalId = if (decoded.contains(VARIANT_GID)) decoded else variantId
        return if (globalId.contains(VARIANT_GID)) globalId.substringAfter(VARIANT_GID) else variantId
    }

    /** Same as [decodeVariantId]. */
    @JvmStatic
    fun getVariantId(variantId: String?): String = decodeVariantId(variantId)

    /** The app's version name, followed by its version code in brackets when [withBuildNumber]. */
    @JvmStatic
    fun buildAppVersion(withBuildNumber: Boolean): String {
        val context = AppSettings.get()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val name = info.versionName ?: ""
        @Suppress("DEPRECATION")
        return if (withBuildNumber) "$name(${info.versionCode})" else name
    }

    /** A user id that is unique across apps: the app id and the user's id. */
    @JvmStatic
    fun toUniqueUserId(userId: String): String = AppConfig.APP_ID + "_" + userId

    private fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}

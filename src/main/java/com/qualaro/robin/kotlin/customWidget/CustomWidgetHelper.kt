package com.qualaro.robin.kotlin.customWidget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.qualaro.robin.kotlin.cart2.CartBridge
import java.lang.ref.WeakReference

object CustomWidgetHelper {
    /** The loading indicator a web block showed last. */
    @JvmStatic
    var loader: WeakReference<View>? = null

    @JvmStatic
    fun hideLoader() {
        Handler(Looper.getMainLooper()).post { loader?.get()?.visibility = View.GONE }
    }

    /** Gives the cart page's web blocks the current app context. */
    @JvmStatic
    fun refresh(context: Context) {
        CartBridge.refreshCartWebViews(context)
    }
}

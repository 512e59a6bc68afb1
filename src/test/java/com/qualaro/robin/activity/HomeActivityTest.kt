/*
 * Checks HomeActivity under Robolectric through two entry points: the manifest's launch intent,
 * and an intent that asks for the cart page. Each test idles the main looper after setup, so
 * posted loading work has run before any view is checked.
 */
package com.qualaro.robin.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.config.AppSettings
import com.mymariahsboutique.R
import com.qualaro.robin.kotlin.MyApplication
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startsFromTheManifestWithTheHomeBlockOnScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        // Resolving the launch intent through the package manager checks that the manifest names
        // HomeActivity as the launcher, not only that the class can be started.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        idle()
        val banner = home.findViewById<WebviewBannerWidget>(R.id.home_banner)
        assertTrue(banner.isShown)
        // The home banner must be bound to the code block whose id is home-block.
        assertEquals("home-block", banner.codeBlockId)
        // A fresh start has an empty cart, so the count badge reads 0.
        assertEquals("0", home.findViewById<TextView>(R.id.cart_count).text.toString())
    }

    @Test
    fun cartShowsItsBanners() {
        // EXTRA_PAGE set to PAGE_CART opens the activity on the cart instead of home.
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent().putExtra(HomeActivity.EXTRA_PAGE, HomeActivity.PAGE_CART)).setup().get()
        idle()
        // The cart starts empty, so its empty-state view is shown.
        assertTrue(home.findViewById<View>(R.id.cart_empty).isShown)
        assertEquals(listOf("above_cart_item", "below_price_details"), AppSettings.cartPageWebViews.map { it.codeBlockId })
        // Of the two configured cart blocks, exactly one is placed in cart_banners_top.
        assertEquals(1, home.findViewById<LinearLayout>(R.id.cart_banners_top).childCount)
    }
}

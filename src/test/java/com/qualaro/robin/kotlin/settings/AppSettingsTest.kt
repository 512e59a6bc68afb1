/*
 * Checks the settings store under Robolectric. A second init does not replace the context set at
 * app start. After categories are set to null, the store still hands back a list that takes adds.
 * The current order and the Blynk order are held apart.
 */
package com.qualaro.robin.kotlin.settings

import android.content.ContextWrapper
import app.config.AppConfig
import app.config.AppSettings
import app.config.Category
import app.config.Order
import com.qualaro.robin.kotlin.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun storeKeepsWhatIsSet() {
        val app = RuntimeEnvironment.getApplication()
        // The app's start inits the store; a later init keeps the first context.
        val context = AppSettings.get()
        assertTrue(context is MyApplication)
        AppSettings.getInstance().init(ContextWrapper(app))
        assertSame(context, AppSettings.get())

        AppSettings.setCategories(null)
        AppSettings.getCategories().add(Category())
        assertEquals(1, AppSettings.getCategories().size)

        // klaviyoEnabled is switched off for the order steps and restored in the finally block, so
        // its value does not carry over into later tests in the same process.
        val klaviyo = AppSettings.klaviyoEnabled
        AppSettings.klaviyoEnabled = false
        try {
            val order = Order()
            AppSettings.setCurrentOrder(order)
            assertSame(order, AppSettings.getCurrentOrder())
            assertEquals(AppSettings.eventBeginCheckout, AppConfig.EVENT)
            val blynkOrder = Order()
            AppSettings.setBlynkCurrentOrder(blynkOrder)
            assertSame(blynkOrder, AppSettings.getBlynkCurrentOrder())
            assertSame(order, AppSettings.getCurrentOrder())
        } finally {
            AppSettings.klaviyoEnabled = klaviyo
        }
    }
}

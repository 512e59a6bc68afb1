package com.qualaro.utils

import android.content.Context
import app.config.AppConfig
import app.config.AppSettings
import app.config.Order
import com.qualaro.robin.kotlin.integration.klaviyo.analytics.KlaviyoAnalytics

object Utils {

    /** Sends the order under the current AppConfig.EVENT to Klaviyo when Klaviyo is enabled. */
    @JvmStatic
    fun logOrderEvent(order: Order, primaryProductCount: Int, context: Context) {
        if (AppSettings.klaviyoEnabled) {
            KlaviyoAnalytics.trackOrder(AppConfig.EVENT, order, primaryProductCount, order.orderedItems.size)
        }
    }
}

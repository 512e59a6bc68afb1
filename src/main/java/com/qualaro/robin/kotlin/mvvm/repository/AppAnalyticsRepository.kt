/*
 * Holds the AppAnalyticsApi service; create ignores its context argument and only wraps the
 * service.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.AppAnalyticsApi

class AppAnalyticsRepository(private val api: AppAnalyticsApi) {

    companion object {
        fun create(context: Context, api: AppAnalyticsApi) = AppAnalyticsRepository(api)
    }
}

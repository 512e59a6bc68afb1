package com.qualaro.robin.kotlin.data.network

/**
 * Retrofit service that AppAnalyticsViewModelFactory creates; nothing calls an endpoint on it yet.
 */
interface AppAnalyticsApi

package com.qualaro.robin.kotlin.data.network

/**
 * Retrofit service that LiveVideoViewModelFactory creates; nothing calls an endpoint on it yet.
 */
interface LiveVideoApi

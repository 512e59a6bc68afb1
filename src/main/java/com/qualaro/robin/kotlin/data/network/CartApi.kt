package com.qualaro.robin.kotlin.data.network

/**
 * Retrofit service that CartViewModelFactory creates; nothing calls an endpoint on it yet.
 */
interface CartApi

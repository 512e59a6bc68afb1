package com.qualaro.robin.kotlin.data.network

/**
 * Retrofit service that ClientViewModelFactory creates; nothing calls an endpoint on it yet.
 */
interface ClientApi

package com.qualaro.robin.kotlin.data.network

/**
 * Retrofit service that LeafletViewModelFactory creates; nothing calls an endpoint on it yet.
 */
interface LeafletApi

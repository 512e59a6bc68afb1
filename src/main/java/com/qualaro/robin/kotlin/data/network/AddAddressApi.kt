package com.qualaro.robin.kotlin.data.network

/**
 * Retrofit service that AddAddressViewModelFactory creates; nothing calls an endpoint on it yet.
 */
interface AddAddressApi

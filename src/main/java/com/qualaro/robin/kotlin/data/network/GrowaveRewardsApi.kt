package com.qualaro.robin.kotlin.data.network

/**
 * Retrofit service that GrowaveRewardsViewModelFactory creates; nothing calls an endpoint on it yet.
 */
interface GrowaveRewardsApi

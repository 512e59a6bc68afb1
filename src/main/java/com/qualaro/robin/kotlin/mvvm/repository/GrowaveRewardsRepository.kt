/*
 * Wraps a GrowaveRewardsApi for GrowaveRewardsViewModel; create accepts a Context but builds the
 * repository from api alone.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi

class GrowaveRewardsRepository(private val api: GrowaveRewardsApi) {

    companion object {
        fun create(context: Context, api: GrowaveRewardsApi) = GrowaveRewardsRepository(api)
    }
}

/*
 * Wraps a LiveVideoApi for LiveVideoViewModel; create accepts a Context but builds the repository
 * from api alone.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.LiveVideoApi

class LiveVideoRepository(private val api: LiveVideoApi) {

    companion object {
        fun create(context: Context, api: LiveVideoApi) = LiveVideoRepository(api)
    }
}

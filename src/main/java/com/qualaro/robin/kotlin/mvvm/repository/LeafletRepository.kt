/*
 * Wraps a LeafletApi for LeafletViewModel; create accepts a Context but builds the repository from
 * api alone.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.LeafletApi

class LeafletRepository(private val api: LeafletApi) {

    companion object {
        fun create(context: Context, api: LeafletApi) = LeafletRepository(api)
    }
}

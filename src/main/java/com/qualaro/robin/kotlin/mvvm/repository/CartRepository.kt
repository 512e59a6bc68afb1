/*
 * Holds the CartApi service; create ignores its context argument and only wraps it.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.CartApi

class CartRepository(private val api: CartApi) {

    companion object {
        fun create(context: Context, api: CartApi) = CartRepository(api)
    }
}

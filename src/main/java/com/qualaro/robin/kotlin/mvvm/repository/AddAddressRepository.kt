/*
 * Holds the AddAddressApi service; create ignores its context argument and only wraps the service.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.AddAddressApi

class AddAddressRepository(private val api: AddAddressApi) {

    companion object {
        fun create(context: Context, api: AddAddressApi) = AddAddressRepository(api)
    }
}

/*
 * Wraps a ClientApi for ClientViewModel; create accepts a Context but builds the repository from
 * api alone.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.ClientApi

class ClientRepository(private val api: ClientApi) {

    companion object {
        fun create(context: Context, api: ClientApi) = ClientRepository(api)
    }
}

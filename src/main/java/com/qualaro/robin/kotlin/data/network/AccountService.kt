package com.qualaro.robin.kotlin.data.network

import android.os.Handler
import android.os.Looper
import com.qualaro.robin.kotlin.appManager
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront

object AccountService {

    /**
     * Asks the Storefront to send the password reset mail (customerRecover). On the main thread, onSuccess gets
     * the answer; onFailure gets the first customer error's message, or the failed call's.
     */
    fun resetPassword(email: String, onSuccess: (GraphResponse<Storefront.Mutation>) -> Unit, onFailure: (String) -> Unit) {
        val mutation = Storefront.mutation { root ->
            root.customerRecover(email) { payload -> payload.customerUserErrors { it.field().message() } }
        }
        appManager.graphClient().mutateGraph(mutation).enqueue(Handler(Looper.getMainLooper()), null) { result ->
            when (result) {
                is GraphCallResult.Failure -> onFailure(result.error.message ?: "generic")
                is GraphCallResult.Success -> {
                    val error = result.response.data!!.customerRecover.customerUserErrors.firstOrNull()
                    if (error == null) onSuccess(result.response) else onFailure(error.message)
                }
            }
        }
    }
}

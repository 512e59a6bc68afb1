/*
 * Asks AccountService to reset the password for an email when networkState reports a connection,
 * and passes its results straight to the caller's callbacks.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.data.network.AccountService
import com.qualaro.robin.kotlin.networkState

class PasswordViewModel : ViewModel() {

    fun resetPassword(
        email: String,
        onResetPasswordCallSuccess: (GraphResponse<Storefront.Mutation>) -> Unit,
        onResetPasswordCallFailure: (String) -> Unit

    ) {
        if (networkState.isConnected()) {

            AccountService.resetPassword(
                email,
                { onResetPasswordCallSuccess(it) },
                { onResetPasswordCallFailure(it) })


        } else {
            // The failure text is the Throwable's toString(), so it carries the Throwable class
            // name before the message.
            onResetPasswordCallFailure(Throwable("NO INTERNET CONNECTION").toString())
        }
    }

}

/*
 * The status and message returned by the reservation checkout call.
 */
package com.qualaro.robin.kotlin.mvvm.model.response.reservation

data class CheckoutResponse(
    val status: String?,
    val message: String?
)

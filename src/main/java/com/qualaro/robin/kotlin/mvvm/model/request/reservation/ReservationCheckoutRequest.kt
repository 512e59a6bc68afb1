/*
 * The body of the reservation checkout call: app id, email and checkout id.
 */
package com.qualaro.robin.kotlin.mvvm.model.request.reservation

data class ReservationCheckoutRequest(
    val appId: String,
    val email: String,
    val checkoutId: String
)

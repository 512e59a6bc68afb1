/*
 * The body of the claim call, giving who claims which product variant.
 */
package com.qualaro.robin.kotlin.mvvm.model.request.reservation

data class ReservationClaimRequest(
    val appId: String,
    val email: String,
    val productId: String,
    val variantId: String,
    val variantTitle: String
)

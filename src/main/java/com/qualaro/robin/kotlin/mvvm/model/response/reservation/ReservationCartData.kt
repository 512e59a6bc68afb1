package com.qualaro.robin.kotlin.mvvm.model.response.reservation

/** Parallel lists: index i in each describes the same cart item. */
data class ReservationCartData(
    val productId: ArrayList<String>,
    val variantId: ArrayList<String>,
    val variantTitle: ArrayList<String>
)

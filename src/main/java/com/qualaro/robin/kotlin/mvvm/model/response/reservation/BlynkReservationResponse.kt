/*
 * The reservation list response: a status, a message and items split into reserved, waitlisted and
 * expired lists, each item naming its product variant. Every field is nullable, so any missing
 * part parses as null.
 */
package com.qualaro.robin.kotlin.mvvm.model.response.reservation

data class BlynkReservationResponse(
    val status: String?,
    val message: String?,
    val data: Data?
) {
    data class Data(
        val reserved: List<Item>?,
        val waitlisted: List<Item>?,
        val expired: List<Item>?
    )

    /** The id names the reservation in the remove URL. */
    data class Item(
        val id: String?,
        val productDetail: ProductDetail?
    )

    data class ProductDetail(
        val productId: String?,
        val variantId: String?,
        val variantTitle: String?
    )
}

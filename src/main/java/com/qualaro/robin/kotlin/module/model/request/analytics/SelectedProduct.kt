/*
 * The id and title of one product in a products-selected analytics event.
 */
package com.qualaro.robin.kotlin.module.model.request.analytics

data class SelectedProduct(
    val productId: String?,
    val productTitle: String?
)

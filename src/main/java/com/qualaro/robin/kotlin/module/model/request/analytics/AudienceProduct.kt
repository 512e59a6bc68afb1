/*
 * The id and title of one product listed in an audience-view analytics event.
 */
package com.qualaro.robin.kotlin.module.model.request.analytics

data class AudienceProduct(
    val productId: String?,
    val productTitle: String?
)

/*
 * The analytics event body for a product removed during a campaign, with the event type and
 * platform.
 */
package com.qualaro.robin.kotlin.module.model.request.analytics

data class ProductRemovedEvent(
    val productId: String?,
    val productTitle: String?,
    val campaignId: String,
    val eventType: String,
    val platform: String
)

/*
 * The analytics event body listing the products selected from a live video within a campaign.
 */
package com.qualaro.robin.kotlin.module.model.request.analytics

data class ProductsSelectedEvent(
    val eventType: String,
    val platform: String,
    val source: String,
    val liveVideoType: String,
    val campaignId: String,
    val products: Array<SelectedProduct>
)

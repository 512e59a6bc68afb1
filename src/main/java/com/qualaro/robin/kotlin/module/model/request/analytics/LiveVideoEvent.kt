/*
 * The analytics event body linking one product, which may be null, to a live video's id, name and
 * start time, plus its campaign, source and platform.
 */
package com.qualaro.robin.kotlin.module.model.request.analytics

data class LiveVideoEvent(
    val productId: String?,
    val productTitle: String?,
    val productHandle: String?,
    val eventId: String?,
    val eventName: String?,
    val startedAt: String?,
    val campaignId: String,
    val source: String,
    val liveVideoType: String,
    val eventType: String,
    val platform: String
)

/*
 * The analytics event body for an audience view, which may list its products.
 */
package com.qualaro.robin.kotlin.module.model.request.analytics

data class AudienceViewEvent(
    val eventType: String,
    val platform: String,
    val source: String,
    val liveVideoType: String,
    val products: Array<AudienceProduct>?
)

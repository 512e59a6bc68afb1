/*
 * Carries app configuration: language, region, currency, an optional id and product image display
 * settings.
 */
package com.qualaro.robin.kotlin.cart

/**
 * The id defaults to null, the strings default to empty, and the aspect ratio defaults to zero.
 */
data class AppConfig(
    var id: Int? = null,
    var language: String? = "",
    var region: String? = "",
    var currency: String? = "",
    var productImageAspectRatio: Float = 0.0f,
    var productImageAspectFill: Boolean = false,
)

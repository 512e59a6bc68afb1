/*
 * Holds named color settings for the app, each stored as a nullable string.
 */
package com.qualaro.robin.kotlin.cart

/**
 * Every field defaults to an empty string rather than null, though null can still be assigned.
 */
data class AppColors(
    var accent: String? = "",
    var badge: String? = "",
    var badge_text: String? = "",
    var buy_button: String? = "",
    var option_value: String? = "",
    var primary: String? = "",
    var primary_dark: String? = "",
    var share_button: String? = "",
    var sub_collection: String? = "",
    var toolbar: String? = "",
    var toolbar_content: String? = ""
)

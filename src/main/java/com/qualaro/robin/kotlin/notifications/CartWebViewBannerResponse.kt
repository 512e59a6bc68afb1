/*
 * Gson maps six optional cart banner slots from JSON by their snake_case keys. Because these
 * properties have no defaults, a slot missing from the JSON stays null, so each one needs a null
 * check.
 */
package com.qualaro.robin.kotlin.notifications

import com.google.gson.annotations.SerializedName

data class CartWebViewBannerResponse(
    @SerializedName("above_cart_item")
    var aboveCartItem: WebViewBannerModel?,
    @SerializedName("below_cart_item")
    var belowCartItem: WebViewBannerModel?,
    @SerializedName("below_add_more")
    var belowAddMore: WebViewBannerModel?,
    @SerializedName("above_price_details")
    var abovePriceDetails: WebViewBannerModel?,
    @SerializedName("below_price_details")
    var belowPriceDetails: WebViewBannerModel?,
    @SerializedName("above_clear_cart")
    var aboveClearCart: WebViewBannerModel?,
) {
    /**
     * Every field has a default, so Kotlin also emits a no-argument constructor; a banner whose
     * JSON omits a key keeps the empty string or visible true.
     */
    data class WebViewBannerModel(
        @SerializedName("content")
        var content: String = "",
        @SerializedName("content_type")
        var contentType: String = "",
        @SerializedName("source_type")
        var sourceType: String = "",
        @SerializedName("visibility")
        var visibility: Boolean = true

    )
}

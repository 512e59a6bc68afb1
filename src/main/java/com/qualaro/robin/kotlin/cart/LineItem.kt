/*
 * Describes one cart line with its product identifiers, custom attributes, quantity and prices,
 * and renders itself as JSON-style text that CartSummary puts inside its line item list.
 */
package com.qualaro.robin.kotlin.cart

import org.json.JSONObject

data class LineItem(var lineItemHandle: String = "",
                              var productId: String = "",
                              var variantId: String = "",
                              var lineItemType: String = "",
                              var customAttributes: JSONObject = JSONObject(),
                              var quantity: Int = 0,
                              var unitPrice: Float = 0.0f,
                              var totalPrice: Float=0.0f)
{
    override fun toString(): String {
        // customAttributes is written through JSONObject.toString, so it appears as a nested
        // object, while quantity and prices are written unquoted as numbers.
        return "{\"lineItemHandle\":\"" + lineItemHandle + "\",\"productId\":\"" + productId + "\",\"variantId\":\"" + variantId + "\",\"lineItemType\":\"" + lineItemType + "\",\"customAttributes\":" + customAttributes + ",\"quantity\":" + quantity + ",\"unitPrice\":" + unitPrice + ",\"totalPrice\":" + totalPrice + "}"
    }
}

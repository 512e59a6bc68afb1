/*
 * Holds a cart's line items and money totals, and renders them as JSON-style text.
 */
package com.qualaro.robin.kotlin.cart

data class CartSummary(var lineItems: List<LineItem>? = null,
                           var cartTotal: Float = 0.0f,
                           var cartSavings: Float = 0.0f,
                            var totalAfterSavings: Float = 0.0f)
{
    override fun toString(): String {
        // The cartTotal property is written under the key total, and a null lineItems list prints
        // as null.
        return "{\"lineItems\":" + lineItems + ",\"total\":" + cartTotal + ",\"savings\":" + cartSavings + ",\"totalAfterSavings\":" + totalAfterSavings + "}"
    }
}

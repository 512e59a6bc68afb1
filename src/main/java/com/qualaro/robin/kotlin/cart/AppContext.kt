/*
 * Bundles the customer, config, cart summary and colors into one value; only customer may be null.
 */
package com.qualaro.robin.kotlin.cart

data class AppContext(
    var customer: Customer?,
    var appConfig: AppConfig,
    var cartLineItems: CartSummary,
    var app_colors: AppColors
)

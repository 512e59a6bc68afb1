package com.qualaro.robin.kotlin.locale

import java.util.Locale

/** Message keys and the locale messages are shown in. */
object Messages {
    const val variantInvalidKey = "variant_invalid"
    const val productsUnavailableKey = "products_unavailable"

    @JvmStatic
    fun getLocale(): Locale = LocaleProvider.currentLocale()
}

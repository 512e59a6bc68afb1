/*
 * Parses the bundled app_config.json asset and copies its values into the static holders
 * AppSettings, AppConfig and StoreConfig, so code that reads those holders must run after load.
 * Each optString or optBoolean call falls back to the holder's current value, so a key missing
 * from the file leaves the earlier value in place.
 */
package com.qualaro.robin.kotlin

import android.content.Context
import app.config.AppConfig
import app.config.AppSettings
import app.config.model.StoreConfig
import com.google.gson.Gson
import com.qualaro.robin.kotlin.notifications.CartWebViewBannerResponse
import org.json.JSONObject

/** Reads assets/app_config.json into AppSettings, AppConfig and StoreConfig. */
object AppConfigLoader {
    const val FILE = "app_config.json"

    /**
     * If the asset is missing or its text is not a JSON object, open or the JSONObject constructor
     * throws before any holder is changed.
     */
    fun load(context: Context) {
        val root = JSONObject(context.assets.open(FILE).bufferedReader().use { it.readText() })
        AppSettings.rootJson = root
        // A missing nested object becomes an empty JSONObject, so these two fields are set to an
        // empty object rather than null.
        AppSettings.addonConfigJson = root.optJSONObject("addon_config") ?: JSONObject()
        AppSettings.webView = root.optJSONObject("webView") ?: JSONObject()
        // The banner response is replaced only when the key is present; otherwise it keeps
        // whatever it held.
        root.optJSONObject("cart_webview_banners")?.let {
            AppSettings.cartWebViewBannerResponse = Gson().fromJson(it.toString(), CartWebViewBannerResponse::class.java)
        }
        AppSettings.RESERVATION_BASE_URL = root.optString("reservation_base_url", AppSettings.RESERVATION_BASE_URL)
        AppSettings.klaviyoUrl = root.optString("klaviyo_url", AppSettings.klaviyoUrl)
        AppSettings.publicKey = root.optString("klaviyo_public_key", AppSettings.publicKey)
        AppSettings.klaviyoEnabled = root.optBoolean("klaviyo_enabled", AppSettings.klaviyoEnabled)
        AppSettings.common_reservation_enable = root.optBoolean("common_reservation_enable", AppSettings.common_reservation_enable)
        AppSettings.show_cart_reservation_button = root.optBoolean("show_cart_reservation_button", AppSettings.show_cart_reservation_button)
        AppSettings.isoCurrencyCode = root.optString("currency", AppSettings.isoCurrencyCode)

        AppConfig.APP_ID = root.optString("app_id", AppConfig.APP_ID)
        AppConfig.BASE_API_URL = root.optString("base_api_url", AppConfig.BASE_API_URL)
        AppConfig.SHOP_DOMAIN = root.optString("shop_domain", AppConfig.SHOP_DOMAIN)
        AppConfig.STOREFRONT_ACCESS_TOKEN = root.optString("storefront_access_token", AppConfig.STOREFRONT_ACCESS_TOKEN)

        // Runs after AppConfig.APP_ID is resolved above, so both holders end up with the same id.
        StoreConfig.APP_ID = AppConfig.APP_ID
        // The colour keys are read from the nested "colors" object; without it, each colour keeps
        // its current value.
        val colors = root.optJSONObject("colors") ?: JSONObject()
        StoreConfig.PRIMARY_BUTTON_TEXT_COLOR = colors.optString("primary_button_text_color", StoreConfig.PRIMARY_BUTTON_TEXT_COLOR)
        StoreConfig.BUY_BUTTON_COLOR = colors.optString("buy_button_color", StoreConfig.BUY_BUTTON_COLOR)
    }
}

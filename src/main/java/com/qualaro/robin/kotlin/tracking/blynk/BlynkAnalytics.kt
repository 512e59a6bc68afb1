/*
 * Builds shopping-video analytics events and posts each one to a single recording URL through
 * BlynkAnalyticsViewModel. Each track function fills an event model, picks a source label and
 * hands the event to the view model with empty success and failure callbacks, so the outcome is
 * ignored. Audience and product-selection events read the live video from static state on
 * BlynkAudienceLiveVideoFragment. Replay events read static fields on
 * BlynkReplayLiveVideoFragment, so they send whatever those fragments last stored. Any exception
 * is printed and swallowed, so tracking never throws to the caller.
 */
package com.qualaro.robin.kotlin.tracking.blynk

import app.config.AppConfig
import app.config.CartProduct
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.fragment.BlynkAudienceLiveVideoFragment
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReplayLiveVideo.fragment.BlynkReplayLiveVideoFragment
import com.qualaro.robin.kotlin.module.model.request.analytics.AudienceProduct
import com.qualaro.robin.kotlin.module.model.request.analytics.AudienceViewEvent
import com.qualaro.robin.kotlin.module.model.request.analytics.LiveVideoEvent
import com.qualaro.robin.kotlin.module.model.request.analytics.ProductRemovedEvent
import com.qualaro.robin.kotlin.module.model.request.analytics.ProductsSelectedEvent
import com.qualaro.robin.kotlin.module.model.request.analytics.SelectedProduct
import com.qualaro.robin.kotlin.module.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModel

class BlynkAnalytics {
    companion object {
        /**
         * These are values for the eventType parameters of the track functions.
         * trackProductRemoved sets removeFromCartEvent itself.
         */
        val addToCartLiveEvent = "add_to_cart_live"
        val removeFromCartEvent = "remove_product_from_cart"
        val wishlistEvent = "wishlist"
        val addToCartHangerEvent = "add_to_cart_hanger"
        val makePaymentClickedEvent = "make_payment_clicked"
        val checkoutLinkClickedEvent = "checkout_link_clicked"
        /**
         * These are values for liveVideoType: trackReplayEvent uses rewyndType and
         * trackLiveVideoEvent uses liveType.
         */
        val rewyndType = "rewynd"
        val liveType = "live"
        /**
         * mobileDevice and mobileSource are both "mobile". mobileDevice is the fallback source
         * label, and mobileSource fills platform on every event.
         */
        val mobileDevice = "mobile"
        val fbMobileSource = "fb_mobile"
        val mobileSource = "mobile"
        /**
         * The URL is built once, when the companion object is initialised, from AppConfig's base
         * URL and app id.
         */
        val recordUrl = AppConfig.BASE_API_URL + "/v4/blynk/analytics/record?id=recordVideoUserEvents&appid=" + AppConfig.APP_ID


        /**
         * Picks the source from whether the live video has a Facebook page access token.
         */
        private fun resolveSource(liveVideoResponse: LiveVideoResponse?): String {
            return try {
                // The safe calls turn a null response, data or liveVideo into a null token, which
                // falls through to the plain mobile source.
                val fbAccessToken = liveVideoResponse?.data?.liveVideo?.fbPageAccessToken
                // For example, a null or empty token gives "mobile", while any non-empty token
                // gives "fb_mobile".
                if (!fbAccessToken.isNullOrEmpty()) fbMobileSource else mobileDevice
            } catch (e: Exception) {
                // A failure gives an empty source instead of propagating the exception.
                e.printStackTrace()
                ""
            }
        }


        /**
         * products may be null and is passed through unchanged. videoType comes from the caller,
         * unlike trackLiveVideoEvent, which always sends liveType.
         */
        fun trackAudienceView(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, products: Array<AudienceProduct>?, eventType: String, videoType: String) {
            try {
                // The source comes from the audience fragment's static response, not from a
                // parameter, so it reflects the last video that screen stored.
                val source = resolveSource(BlynkAudienceLiveVideoFragment.liveVideoResponse)
                val event = AudienceViewEvent(
                    eventType = eventType,
                    platform = mobileSource,
                    source = source,
                    liveVideoType = videoType,
                    products = products
                )
                // Fire and forget: the empty callbacks discard both success and failure.
                blynkAnalyticsViewModel.recordAudienceViewEvent(url = recordUrl, event = event, success = {}, failure = {})
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Follows the same flow as trackAudienceView, adding the campaign id and the chosen
         * products.
         */
        fun trackProductsSelected(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, selectedProduct: Array<SelectedProduct>, campaignId: String, eventType: String, videoType: String) {
            try {
                val source = resolveSource(BlynkAudienceLiveVideoFragment.liveVideoResponse)
                val event = ProductsSelectedEvent(eventType = eventType, platform = mobileSource, source = source, liveVideoType = videoType, campaignId = campaignId, products = selectedProduct)
                blynkAnalyticsViewModel.recordProductsSelectedEvent(url = recordUrl, event = event, success = {}, failure = {})
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Unlike the audience functions, this one takes the live video response explicitly and
         * derives the source from it.
         */
        fun trackLiveVideoEvent(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, liveVideoResponse: LiveVideoResponse, selectedProduct: CartProduct, campaignId: String, eventType: String) {
            try {
                val source = resolveSource(liveVideoResponse)
                // If data or liveVideo is null, eventId, eventName and startedAt are sent as null
                // rather than failing.
                val event = LiveVideoEvent(
                    productId = selectedProduct.productID,
                    productTitle = selectedProduct.name,
                    productHandle = selectedProduct.handle,
                    eventId = liveVideoResponse.data?.id,
                    eventName = liveVideoResponse.data?.liveVideoSaleName,
                    startedAt = liveVideoResponse.data?.liveVideo?.startedAt,
                    campaignId = campaignId,
                    source = source,
                    liveVideoType = liveType,
                    eventType = eventType,
                    platform = mobileSource
                )
                blynkAnalyticsViewModel.recordLiveVideoEvent(url = recordUrl, event = event, success = {}, failure = {})
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * For replays, the source is always mobileDevice and no Facebook check is made. The event
         * identity comes from the replay fragment's static fields.
         */
        fun trackReplayEvent(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, selectedProduct: CartProduct, campaignId: String, eventType: String) {
            try {
                val event = LiveVideoEvent(
                    productId = selectedProduct.productID,
                    productTitle = selectedProduct.name,
                    productHandle = selectedProduct.handle,
                    eventId = BlynkReplayLiveVideoFragment.liveVideoId,
                    eventName = BlynkReplayLiveVideoFragment.liveVideoSaleName,
                    startedAt = BlynkReplayLiveVideoFragment.startedAt,
                    campaignId = campaignId,
                    source = mobileDevice,
                    liveVideoType = rewyndType,
                    eventType = eventType,
                    platform = mobileSource
                )
                blynkAnalyticsViewModel.recordLiveVideoEvent(url = recordUrl, event = event, success = {}, failure = {})
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The event type is always removeFromCartEvent, and no source or video type is sent.
         */
        fun trackProductRemoved(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, product: CartProduct, campaignId: String) {
            try {
                val event = ProductRemovedEvent(
                    productId = product.productID,
                    productTitle = product.name,
                    campaignId = campaignId,
                    eventType = removeFromCartEvent,
                    platform = mobileSource
                )
                blynkAnalyticsViewModel.recordProductRemovedEvent(url = recordUrl, event = event, success = {}, failure = {})
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Builds Klaviyo tracking payloads for login, order, checkout, collection, search and product-view
 * events, and sends each one without waiting for a reply. Every public tracker fills a
 * KlaviyoModel, turns it into JSON with Gson and hands the string to callKlaviyoApi, which sends
 * it from a new coroutine on the IO dispatcher. The only state kept between calls is publicKey;
 * the customer email is read again for each event. Login, collection and product-view events all
 * use AppConfig.EVENT as the event name, so they differ only in which properties are present.
 */
package com.qualaro.robin.kotlin.integration.klaviyo.analytics

import app.config.AppConfig
import app.config.AppSettings
import app.config.CartProduct
import app.config.Order
import app.config.SessionManager
import com.google.gson.Gson
import com.qualaro.robin.kotlin.data.network.KlaviyoApiInterface
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.integration.klaviyo.model.KlaviyoModel
import com.qualaro.utils.GeneralUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class KlaviyoAnalytics {

    companion object {
        /**
         * A getter rather than a stored value, so each access builds a new CustomerProperties from
         * currentEmail as it is at that moment.
         */
        private val customerProperties: KlaviyoModel.CustomerProperties
            get() = KlaviyoModel.CustomerProperties(email = currentEmail)
        /**
         * Copied from AppSettings.publicKey once, when the companion object is first initialized,
         * and sent as the token of every event; a later change to AppSettings.publicKey does not
         * reach this copy.
         */
        private var publicKey = AppSettings.publicKey

        /**
         * The email of whoever is signed in when the event is built, "" if nobody is, so search,
         * collection, order and product events follow sign-in, sign-out and a switch of account.
         */
        private val currentEmail: String
            get() = SessionManager.getCurrentUser()?.email.orEmpty()

        private fun callKlaviyoApi(event: String) {
            // The scope is not stored and the response of trackKlaviyoEvent is not read, so every
            // tracker returns at once and learns nothing of whether the send worked.
            CoroutineScope(Dispatchers.IO).launch {
                val client = RetrofitClient.getClient().create(KlaviyoApiInterface::class.java)
                client.trackKlaviyoEvent(AppSettings.klaviyoUrl,event, AppConfig.KLAVIYO_COOKIE)
            }
        }

        private fun buildCollectionViewedModel(collectionObj: JSONObject): KlaviyoModel {
            // Extract collection details from the JSON object
            val categoryName = when {
                // title is preferred over handle, and with neither key the category name is empty;
                // for example, {"handle":"sale"} gives category_name "sale".
                collectionObj.has("title") -> collectionObj.getString("title")
                collectionObj.has("handle") -> collectionObj.getString("handle")
                else -> ""
            }

            // A missing collection_id stays null, and a default Gson instance leaves null fields
            // out, so the JSON then has no collection_id key at all.
            val collectionId = when {
                collectionObj.has("collection_id") -> collectionObj.getString("collection_id")
                else -> null
            }

            val collectionViewed = KlaviyoModel.CollectionViewed(categoryName, collectionId)

            return KlaviyoModel(
                customerProperties = customerProperties,
                event = AppConfig.EVENT,
                properties = KlaviyoModel.Properties(collectionViewed = collectionViewed),
                token = publicKey
            )
        }
        // Track login event
        fun trackLogin(user: SessionManager) {
            val user_id = GeneralUtils.toUniqueUserId(user.id.toString())
            // Login uses the email of the user passed in, not currentEmail.
            val email    = when {
                user.email.isNotEmpty() -> user.email
                else -> ""
            }


            val customerProperties = KlaviyoModel.CustomerProperties(email = email)
            // The five-argument constructor of Properties sets only the login fields and product;
            // product is null here.
            val properties = KlaviyoModel.Properties(
                userId = user_id,
                status = AppConfig.LOGIN_STATUS,
                loginType = AppConfig.LOGIN_TYPE,
                socialLoginType = AppConfig.SOCIAL_LOGIN_TYPE,
                product = null
            )
            val klaviyoModel = KlaviyoModel(
                customerProperties,
                event = AppConfig.EVENT,
                properties = properties,
                token = publicKey
            )
            val gson = Gson()
            val event = gson.toJson(klaviyoModel)
            callKlaviyoApi(event)
        }

        // Track order events (create or update order)
        fun trackOrder(eventName: String, order: Order,
                       primaryProductCount: Int,totalCartLineItem: Int) {
            val customerProperties = KlaviyoModel.CustomerProperties(email = currentEmail)
            val productsList = mutableListOf<KlaviyoModel.Product>()

            // One Product per ordered item; collectionId is always null here, unlike
            // trackProductViewed.
            for (product in order.orderedItems) {
                val variantId = GeneralUtils.getVariantId(product.optionString)
                productsList.add(
                    KlaviyoModel.Product(
                        productName = product.name,
                        productId = product.productID,
                        collectionId = null,
                        variantId = variantId,
                        sellingPrice = product.sellingPrice,
                        currency = AppSettings.isoCurrencyCode,
                        stockAvailability = product.availableQuantity
                    )
                )
            }
            // Order shape: tax, shipping, coupon and transaction id are kept, and the
            // primaryProductCount and totalCartLineItem arguments are dropped.
            var properties = KlaviyoModel.Properties(
                productList = productsList,
                totalPrice = order.totalPrice,
                primaryProductCount = null,
                totalCartLineItem = null,
                tax = order.tax,
                shipping = order.shippingRate,
                coupon = order.orderDiscountCode,
                transactionId = order.finalOrderId
            )

            // Begin checkout swaps to the opposite shape: the two cart counts are kept, and tax,
            // shipping, coupon and transaction id become null, so they drop out of the JSON.
            if(eventName == AppSettings.eventBeginCheckout){
                properties = KlaviyoModel.Properties(
                productList = productsList,
                totalPrice = order.totalPrice,
                primaryProductCount=primaryProductCount,
                totalCartLineItem=totalCartLineItem,
                tax = null,
                shipping = null,
                coupon = null,
                transactionId = null
                )
            }

            val klaviyoModel = KlaviyoModel(
                customerProperties,
                event = eventName,
                properties = properties,
                token = publicKey
            )
            val gson = Gson()

            val event = gson.toJson(klaviyoModel)
            // Begin checkout is always sent, but any other event is sent only when finalOrderId is
            // non-empty; an order event whose finalOrderId is still "" has its JSON built and then
            // discarded.
            if (!order.finalOrderId.equals("") || eventName == AppSettings.eventBeginCheckout) {

                callKlaviyoApi(event)
            }
        }

        // Track collection viewed event
        fun trackCollectionViewed(collectionObj: JSONObject) {
            val klaviyoModel = buildCollectionViewedModel(collectionObj)
            val gson = Gson()
            val event = gson.toJson(klaviyoModel)
            callKlaviyoApi(event)
        }

        // Track search event
        fun trackSearch(eventName: String, search_term: String, searchedProductsCount: String,
                        pageNumber: Int, outOfStockProductsCount: Int) {
            // searchedProductsCount is a String, so number_of_search_results is sent as a JSON
            // string, while the other counts are sent as numbers.
            val properties = KlaviyoModel.Properties(
                search_term = search_term,
                outOfStockProductsCount = outOfStockProductsCount,
                productsCount = searchedProductsCount,
                pageNumber = pageNumber
            )
            val klaviyoModel = KlaviyoModel(
                customerProperties = customerProperties,
                event = eventName,
                properties = properties,
                token = publicKey
            )
            val gson = Gson()
            val event = gson.toJson(klaviyoModel)
            callKlaviyoApi(event)
        }

        // Track product viewed event
        fun trackProductViewed(product: CartProduct) {
            val customerProperties = KlaviyoModel.CustomerProperties(email = currentEmail)
            val variantId = GeneralUtils.getVariantId(product.optionString)
            // collectionId is taken from AppConfig.collectionId at call time, not from the
            // product.
            val productModel = KlaviyoModel.Product(
                productName = product.name,
                productId = product.productID,
                collectionId = AppConfig.collectionId,
                variantId = variantId,
                sellingPrice = product.sellingPrice,
                currency = AppSettings.isoCurrencyCode,
                stockAvailability = product.availableQuantity
            )
            // The login constructor is reused with every login field null, so product is the only
            // property that is sent.
            val properties=KlaviyoModel.Properties(
                userId = null,
                status = null,
                loginType = null,
                socialLoginType = null,
                product = productModel
            )
            val klaviyoModel = KlaviyoModel(
                customerProperties = customerProperties,
                event = AppConfig.EVENT,
                properties= properties,
                token = publicKey
            )
            val gson = Gson()

            val event = gson.toJson(klaviyoModel)
            callKlaviyoApi(event)
        }
    }
}

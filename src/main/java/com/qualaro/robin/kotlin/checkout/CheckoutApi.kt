/*
 * Turns the app's Order into Shopify Storefront GraphQL mutations and sends them through
 * appManager.graphClient() without waiting for the reply. The mutations create checkouts, rewrite
 * a checkout's address, note, attributes and line items, pick a shipping line, and apply or remove
 * discount codes and gift cards. Request methods turn cart products into line items, passing
 * variant ids through toVariantGlobalId, and collect order attributes chosen by AppSettings flags.
 * Each request gets a CheckoutCallback subclass: it sends the first user or transport error to
 * onError, or copies total, tax, web URL and one checkout id into an Order passed to
 * onProductLoaded. checkoutID tracks the cart checkout and blynkCheckoutID the reserved-items
 * checkout.
 */
package com.qualaro.robin.kotlin.checkout

import android.util.Base64
import app.config.Address
import app.config.AppConfig
import app.config.AppSettings
import app.config.CartProduct
import app.config.Order
import app.config.SessionManager
import app.config.ShippingRate
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphError
import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import com.qualaro.robin.listeners.ProductLoadListener
import com.qualaro.robin.kotlin.locale.Messages
import com.qualaro.robin.kotlin.appManager
import com.qualaro.utils.DeviceInfo
import com.qualaro.utils.LocaleStrings
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

/**
 * Keeps nothing per instance; callers use the companion members directly, as
 * CheckoutApi.createCheckout(...) and so on.
 */
class CheckoutApi {
    
    /**
     * The only properties here are the retry settings, which are never reassigned. Every request
     * method builds its inputs afresh, and replies change orders only through the callback classes
     * at the end of this object.
     */
    companion object {

        /**
         * Appends the gift card codes to the checkout named by order.checkoutID. The order is read
         * only for that id. GiftCardsAppendCallback has no order override, so the result is
         * written into AppSettings' current order, or into a new Order when there is none.
         */
        fun appendGiftCards(giftCard: List<String>, order: Order, callback: ProductLoadListener<Order>) {
            try {
                // checkoutID is the value the base CheckoutCallback.fill stores after a create or
                // update of the cart checkout.
                val checkout_id_obj = ID(order.checkoutID)
                val giftCardsQuery = Storefront.mutation { mutation ->
                    appendGiftCardsMutation(giftCard, checkout_id_obj, mutation)
                }
                // No RetryHandler is passed here, unlike the create and update calls, which pass
                // one built from networkRetry.
                appManager.graphClient()
                    .mutateGraph(giftCardsQuery)
                    .enqueue(GiftCardsAppendCallback(callback))
            } catch (e: Exception) {
                // Failures while building or enqueuing are reported at once, before this method
                // returns, with the exception message, which may be null.
                appManager.logException(e, true)
                callback.onError(e.message)
                e.printStackTrace()
            }
        }

        /**
         * Sets the checkout's shipping line to the rate whose handle is shippingRateHandle, with
         * no RetryHandler. shippingRateList is not sent: ShippingRateCallback keeps it to look up
         * the price of the rate the checkout reports back.
         */
        fun updateShippingRate(
            checkoutId: String,
            shippingRateList: List<ShippingRate>,
            shippingRateHandle: String,
            callback: ProductLoadListener<Order>
        ) {
            try {
            val shippingUpdateQuery = Storefront.mutation { mutation ->
                shippingLineUpdateMutation(checkoutId, shippingRateHandle, mutation)
            }
            appManager.graphClient()
                .mutateGraph(shippingUpdateQuery)
                .enqueue(ShippingRateCallback(shippingRateList, callback))
            } catch (e: Exception) {
                appManager.logException(e, true)
                callback.onError(e.message)
                e.printStackTrace()
            }
        }

        /**
         * Rewrites an existing checkout in one request: for store pickup its shipping address,
         * then note and order attributes, then the full list of line items for
         * checkoutLineItemsReplace. The first try only reads the order, and it returns after
         * reporting a failure. The second try builds and enqueues the request and reports its own
         * failures to the same listener.
         */
        fun updateCheckoutAttributes(qualaroOrder: Order, checkoutId: String, callback: ProductLoadListener<Order>) {
            // Declared before the try so that the second block can use it. Kotlin accepts the
            // later reads because the catch returns.
            val orderedItems: List<CartProduct>
            val variantArray = ArrayList<Storefront.CheckoutLineItemInput>()
            //building customer address input
            var shippingAttributes: Serializable = ""
            try {
                orderedItems = qualaroOrder.orderedItems
                val shippingAddress = qualaroOrder.getShippingAddress()
                // When the first name is empty, the last name is cleared as well. After this step
                // an address with an empty first name also has an empty last name.
                if (shippingAddress != null && shippingAddress.firstName.isEmpty()) {
                    shippingAddress.firstName = ""
                    shippingAddress.lastName = ""
                }
                // For store pickup with a null address, the builder throws here and the catch
                // below hands the error to callback.
                if (qualaroOrder.storePickup) {
                    shippingAttributes = Storefront.MailingAddressInput()
                        .setAddress1(shippingAddress.address1)
                        .setAddress2(shippingAddress.address2)
                        .setCity(shippingAddress.city)
                        .setCountry(shippingAddress.country)
                        .setFirstName(shippingAddress.firstName)
                        .setLastName(shippingAddress.lastName)
                        .setCompany(shippingAddress.company)
                        .setPhone(shippingAddress.phone)
                        .setProvince(shippingAddress.state)
                        .setZip(shippingAddress.zipcode)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while reading the order ends the call here, with its error.
                callback.onError(e.message)
                return
            }

            try {
                // setAllowPartialAddresses(true) lets the server accept an address with fields
                // left out. The note set here stays unless the custom-delivery branch below
                // replaces it.
                val checkoutAttributesUpdateV2Input = Storefront.CheckoutAttributesUpdateV2Input()
                    .setAllowPartialAddresses(true)
                    .setNote(qualaroOrder.note)
                //custom attributes for main tag
                val customAttArray = qualaroOrder.customAttributes
                val customAttrList = ArrayList<Storefront.AttributeInput>()
                // Each key of the order's attributes becomes one AttributeInput with its string
                // value; for example, keys gift and wrap give two attributes. In this method a
                // failure here goes to the outer catch, so onError is called and no request is
                // sent.
                if (customAttArray != null && customAttArray.length() > 0) {
                    val nameIterator = qualaroOrder.customAttributes.names()
                    for (i in 0 until nameIterator!!.length()) {
                        val key = qualaroOrder.customAttributes.names()!!.get(i).toString()
                        val value = qualaroOrder.customAttributes.getString(key)
                        customAttrList.add(Storefront.AttributeInput(key, value))
                    }
                }

                // The device-id attribute has its own try, so a failure reading the device id is
                // logged and the remaining attributes are still collected.
                try {
                    if (AppSettings.GrowlyticsEnabled) {
                        val di_value = DeviceInfo().getDeviceId()
                        var di_key = AppConfig.GROWLYTICS_DEVICE_ID
                        // An empty device id adds no attribute.
                        if (di_value.isNotEmpty()) {
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        }
                    }
                } catch (e: Exception) {
                    appManager.logException(e, true)
                    e.printStackTrace()
                }

                try {
                    // Custom and private delivery exclude each other. With customDeliveryEnabled
                    // on, private delivery fields are not read even if privateDeliveryEnabled is
                    // also true. Custom delivery adds five attributes, and only when
                    // customDeliveryCheckoutData is present. Private delivery adds six, with no
                    // such test.
                    if (AppSettings.customDeliveryEnabled) {
                        if (qualaroOrder.customDeliveryCheckoutData!=null) {
                            var di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION
                            var di_value = qualaroOrder.customDeliveryCheckoutData.serviceOption
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY
                            di_value = qualaroOrder.customDeliveryCheckoutData.selectedBarangay
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_DATE
                            di_value = qualaroOrder.customDeliveryCheckoutData.date
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME
                            di_value = qualaroOrder.customDeliveryCheckoutData.pickuptime
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK
                            di_value = qualaroOrder.customDeliveryCheckoutData.outOfStockNote
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            // update note
                            di_value = qualaroOrder.customDeliveryCheckoutData.orderInstruction
                            // orderInstruction replaces the note taken from qualaroOrder.note.
                            checkoutAttributesUpdateV2Input.setNote(di_value)
                        }
                    } else if (AppSettings.privateDeliveryEnabled) {
                        // privateDeliveryCheckoutRequest is dereferenced without a null test. If
                        // anything here throws, the catch below only prints the error: the
                        // attributes added so far stay in the list and the request still goes out.
                        var di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION
                        var di_value = qualaroOrder.privateDeliveryCheckoutRequest.serviceOption
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE
                        di_value = qualaroOrder.privateDeliveryCheckoutRequest.deliveryDate
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DATE
                        di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotDate
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_TIME
                        di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotTime
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key =AppConfig.PRIVATE_DELIVERY_LANG
                        // Both language attributes carry the same current language code.
                        di_value = LocaleStrings.getLanguageCode()
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_INVOICE_LANG
                        di_value = LocaleStrings.getLanguageCode()
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                }


                if (customAttrList.size > 0) {
                    checkoutAttributesUpdateV2Input.setCustomAttributes(customAttrList)
                }

                //iterating through orderedItems to build the line items (quantity, variant id and custom attributes) sent to shopify
                for (product in orderedItems) {
                    // One line item per ordered product, in list order. The whole list goes to
                    // checkoutLineItemsReplace, so the checkout ends up with exactly these lines.
                    val itemCustomAtt = ArrayList<Storefront.AttributeInput>()
                    //custom attributes for each line item variants
                    try {
                        // A failure reading one product's attributes is logged. That product is
                        // still sent, with the attributes collected before the failure.
                        val attArray = product.customAttributes
                        if (attArray != null) {
                            val attNameIterator = product.customAttributes.names()
                            for (i in 0 until attNameIterator!!.length()) {
                                val key = product.customAttributes.names()!!.get(i).toString()
                                // These four keys stay on the cart product but are never sent as
                                // line-item attributes; any other key is sent with its string
                                // value.
                                if (key == "vjr_hidden_products" || key == "vjr_hidden_product" || key == "isBoxProduct" || key == "isRoute") {
                                    //don't add in custom items
                                } else {
                                    val value = product.customAttributes.getString(key)
                                    itemCustomAtt.add(Storefront.AttributeInput(key, value))
                                }
                            }
                        }

                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    //adding each variant array element to main variant array
                    val quantity = product.getQuantity()!!
                    val option_id_str = product.getOptionString()
                    // Turns the option string into a base64 ProductVariant global id before it is
                    // wrapped in ID; toVariantGlobalId shows the cases.
                    val variant_id_new_str = toVariantGlobalId(option_id_str)
                    val variant_id_obj = ID(variant_id_new_str)
                    variantArray.add(
                        Storefront.CheckoutLineItemInput(quantity, variant_id_obj)
                            .setCustomAttributes(itemCustomAtt)
                    )
                }
                // The lambda runs while the query is built, before enqueue, so an exception thrown
                // inside it is still caught below.
                val updateAttributesQuery = Storefront.mutation { mutation ->
                    updateAttributesAndPickupAddressMutation(qualaroOrder,shippingAttributes,checkoutId,checkoutAttributesUpdateV2Input,variantArray,mutation)
                }
                // RetryHandler.build sets 500 ms between attempts. UpdateAttributesRetry decides
                // how many attempts are made and which failures are retried.
                appManager.graphClient()
                    .mutateGraph(updateAttributesQuery)
                    .enqueue(
                        null,
                        RetryHandler.build(
                            500,
                            TimeUnit.MILLISECONDS,
                            UpdateAttributesRetry
                        ),
                        CheckoutAttributesCallback(callback)
                    )
            } catch (e: Exception) {
                // Reporting has its own try, so an exception thrown by the listener's onError is
                // printed instead of escaping to the caller.
                try {
                    appManager.logException(e, true)
                    callback.onError(e.message)
                    e.printStackTrace()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }

        }

        /**
         * Creates a new checkout in a single checkoutCreate carrying email, full shipping address,
         * note, line items and order attributes. Any failure outside the nested tries is reported
         * as the fixed message "generic", not the exception text. CreateCheckoutCallback fills
         * qualaroOrder itself rather than the current order.
         */
        fun createCheckout(qualaroOrder: Order, callback: ProductLoadListener<Order>) {
            try {
                //customer
                val orderedItems = qualaroOrder.orderedItems
                // getShippingAddress() is used without a null test. A null address throws at the
                // first name check and ends in the outer catch with "generic".
                val address = qualaroOrder.getShippingAddress()
                // Line items collect here in cart order. They are set on the create input once all
                // products are done.
                val variantArray = ArrayList<Storefront.CheckoutLineItemInput>()
                //building customer address input
                if (address.firstName.isEmpty()) {
                    address.firstName = SessionManager.getCurrentUser().firstName
                    address.lastName = SessionManager.getCurrentUser().lastName
                }
                // In this mapping, state goes to setProvince and zipcode goes to setZip; the other
                // fields keep their names.
                val mailingAddressInput = Storefront.MailingAddressInput()
                    .setAddress1(address.address1)
                    .setAddress2(address.address2)
                    .setCity(address.city)
                    .setCountry(address.country)
                    .setFirstName(address.firstName)
                    .setLastName(address.lastName)
                    .setCompany(address.company)
                    .setPhone(address.phone)
                    .setProvince(address.state)
                    .setZip(address.zipcode)

                //iterating through orderedItems to build the line items (quantity, variant id and custom attributes) sent to shopify
                for (product in orderedItems) {
                    //custom attributes for each line item variants
                    val itemCustomAtt = ArrayList<Storefront.AttributeInput>()
                    try {
                        val attArray = product.customAttributes
                        if (attArray != null) {
                            val attNameIterator = product.customAttributes.names()
                            for (i in 0 until attNameIterator!!.length()) {
                                val key = product.customAttributes.names()!!.get(i).toString()
                                if (key == "vjr_hidden_products" || key == "vjr_hidden_product" || key == "isBoxProduct" || key == "isRoute") {
                                    //don't add in custom items
                                } else {
                                    val value = product.customAttributes.getString(key)
                                    itemCustomAtt.add(Storefront.AttributeInput(key, value))
                                }
                            }
                        }

                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    //adding each variant array element to main variant array
                    val quantity = product.getQuantity()!!
                    val option_id_str = product.getOptionString()
                    val variant_id_new_str = toVariantGlobalId(option_id_str)
                    val variant_id_obj = ID(variant_id_new_str)
                    variantArray.add(
                        Storefront.CheckoutLineItemInput(quantity, variant_id_obj)
                            .setCustomAttributes(itemCustomAtt)
                    )
                }
                //building input for creating checkout using everything above
                val checkoutInput = Storefront.CheckoutCreateInput()
                    .setEmail(
                        SessionManager.getCurrentUser()
                            .email
                    )
                    .setShippingAddress(mailingAddressInput)
                    .setAllowPartialAddresses(true)
                    .setNote(qualaroOrder.note)
                    .setLineItems(variantArray)
                // Order attributes share one try in this method. A failure anywhere inside,
                // delivery blocks included, is logged; setCustomAttributes is then never reached
                // and the checkout is created without any order attributes.
                try {
                    //custom attributes for main tag
                    val customAttArray = qualaroOrder.customAttributes
                    val customAttrList = ArrayList<Storefront.AttributeInput>()
                    if (customAttArray != null && customAttArray.length() > 0) {
                        val nameIterator = qualaroOrder.customAttributes.names()
                        for (i in 0 until nameIterator!!.length()) {
                            val key = qualaroOrder.customAttributes.names()!!.get(i).toString()
                            val value = qualaroOrder.customAttributes.getString(key)
                            customAttrList.add(Storefront.AttributeInput(key, value))
                        }
                    }

                    try {
                        if (AppSettings.GrowlyticsEnabled) {
                            val di_value = DeviceInfo().getDeviceId()
                            var di_key = AppConfig.GROWLYTICS_DEVICE_ID
                            if (di_value.isNotEmpty()) {
                                customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            }
                        }
                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    // Unlike updateCheckoutAttributes, the delivery blocks here have no try of
                    // their own, so a failure in them drops the whole attribute list through the
                    // catch below.
                    if (AppSettings.customDeliveryEnabled) {
                        if (qualaroOrder.customDeliveryCheckoutData!=null) {
                            var di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION
                            var di_value = qualaroOrder.customDeliveryCheckoutData.serviceOption
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY
                            di_value = qualaroOrder.customDeliveryCheckoutData.selectedBarangay
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_DATE
                            di_value = qualaroOrder.customDeliveryCheckoutData.date
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME
                            di_value = qualaroOrder.customDeliveryCheckoutData.pickuptime
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK
                            di_value = qualaroOrder.customDeliveryCheckoutData.outOfStockNote
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            // update note
                            di_value = qualaroOrder.customDeliveryCheckoutData.orderInstruction
                            // This runs after setNote(qualaroOrder.note) on the builder, so the
                            // delivery instruction is the note the create sends.
                            checkoutInput.setNote(di_value)
                        }
                    } else if (AppSettings.privateDeliveryEnabled) {
                        // A null privateDeliveryCheckoutRequest throws here and, through the catch
                        // below, leaves the create without any order attributes.
                        var di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION
                        var di_value = qualaroOrder.privateDeliveryCheckoutRequest.serviceOption
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE
                        di_value = qualaroOrder.privateDeliveryCheckoutRequest.deliveryDate
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DATE
                        di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotDate
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_TIME
                        di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotTime
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key =AppConfig.PRIVATE_DELIVERY_LANG
                        di_value = LocaleStrings.getLanguageCode()
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.PRIVATE_DELIVERY_INVOICE_LANG
                        di_value = LocaleStrings.getLanguageCode()
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                    }

                    if (customAttrList.size > 0) {
                        checkoutInput.setCustomAttributes(customAttrList)
                    }
                } catch (e: Exception) {
                    appManager.logException(e, true)
                    e.printStackTrace()
                }

                // createCheckoutMutation is the only create that also selects the shipping address
                // in the reply.
                val checkoutQuery = Storefront.mutation { mutation ->
                    createCheckoutMutation(checkoutInput, mutation)
                }
                // Retried per CreateCheckoutRetry with 500 ms between attempts.
                // CreateCheckoutCallback swaps the invalid-variant message for the
                // products-unavailable text.
                appManager.graphClient()
                    .mutateGraph(checkoutQuery)
                    .enqueue(
                        null,
                        RetryHandler.build(500, TimeUnit.MILLISECONDS, CreateCheckoutRetry),
                        CreateCheckoutCallback(callback, qualaroOrder)
                    )
            } catch (e: Exception) {
                appManager.logException(e, true)
                // A fixed "generic" message is sent here, whatever the exception.
                callback.onError("generic")
                e.printStackTrace()
            }
        }

        /**
         * Works like updateCheckoutAttributes, but the shipping address is always replaced and the
         * checkout email is set from the session user, so the request has four steps.
         * UpdateAttributesCallback writes the result into qualaroOrder, not into AppSettings'
         * current order.
         */
        fun updateCheckoutAddressAndAttributes(qualaroOrder: Order, checkoutId: String, callback: ProductLoadListener<Order>) {

            // These vals are assigned inside the try below. The catch returns, so they are
            // definitely set once the second try runs.
            val orderedItems: List<CartProduct>
            val address: Address
            val mailingAddressInput: Storefront.MailingAddressInput
            val variantArray = ArrayList<Storefront.CheckoutLineItemInput>()
            //building customer address input
            try {
                // A null address or session user throws here. The method then returns at the catch
                // with the error.
                address = qualaroOrder.getShippingAddress()
                orderedItems = qualaroOrder.orderedItems
                // Same name fill as createCheckout: an empty first name takes both names from the
                // session user.
                if (address.firstName.isEmpty()) {
                    address.firstName = SessionManager.getCurrentUser().firstName
                    address.lastName = SessionManager.getCurrentUser().lastName
                }
                // Same field mapping as createCheckout. In this method the input is always sent as
                // the checkout's new shipping address.
                mailingAddressInput = Storefront.MailingAddressInput()
                    .setAddress1(address.address1)
                    .setAddress2(address.address2)
                    .setCity(address.city)
                    .setCountry(address.country)
                    .setFirstName(address.firstName)
                    .setLastName(address.lastName)
                    .setCompany(address.company)
                    .setPhone(address.phone)
                    .setProvince(address.state)
                    .setZip(address.zipcode)
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onError(e.message)
                return
            }

            try {
                // As in updateCheckoutAttributes, partial addresses are allowed, and the order
                // note is used unless custom delivery replaces it.
                val checkoutAttributesUpdateV2Input = Storefront.CheckoutAttributesUpdateV2Input()
                    .setAllowPartialAddresses(true)
                    .setNote(qualaroOrder.note)
                //custom attributes for main tag
                val customAttArray = qualaroOrder.customAttributes
                val customAttrList = ArrayList<Storefront.AttributeInput>()
                // An attribute failure here reaches the outer catch, so onError is called with its
                // message and no request is sent.
                if (customAttArray != null && customAttArray.length() > 0) {
                    val nameIterator = qualaroOrder.customAttributes.names()
                    for (i in 0 until nameIterator!!.length()) {
                        val key = qualaroOrder.customAttributes.names()!!.get(i).toString()
                        val value = qualaroOrder.customAttributes.getString(key)
                        customAttrList.add(Storefront.AttributeInput(key, value))
                    }
                }

                try {
                    if (AppSettings.GrowlyticsEnabled) {
                        val di_value = DeviceInfo().getDeviceId()
                        var di_key = AppConfig.GROWLYTICS_DEVICE_ID
                        if (di_value.isNotEmpty()) {
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        }
                    }
                } catch (e: Exception) {
                    appManager.logException(e, true)
                    e.printStackTrace()
                }

                // This method has no separate try around the delivery blocks. A missing
                // privateDeliveryCheckoutRequest, or any other failure here, ends the call through
                // the outer catch, with onError and no request.
                if (AppSettings.customDeliveryEnabled) {
                    if (qualaroOrder.customDeliveryCheckoutData!=null) {
                        var di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION
                        var di_value = qualaroOrder.customDeliveryCheckoutData.serviceOption
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY
                        di_value = qualaroOrder.customDeliveryCheckoutData.selectedBarangay
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_DATE
                        di_value = qualaroOrder.customDeliveryCheckoutData.date
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME
                        di_value = qualaroOrder.customDeliveryCheckoutData.pickuptime
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK
                        di_value = qualaroOrder.customDeliveryCheckoutData.outOfStockNote
                        customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        // update note
                        di_value = qualaroOrder.customDeliveryCheckoutData.orderInstruction
                        checkoutAttributesUpdateV2Input.setNote(di_value)
                    }
                } else if (AppSettings.privateDeliveryEnabled) {
                    var di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION
                    var di_value = qualaroOrder.privateDeliveryCheckoutRequest.serviceOption
                    customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                    di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE
                    di_value = qualaroOrder.privateDeliveryCheckoutRequest.deliveryDate
                    customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                    di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DATE
                    di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotDate
                    customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                    di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_TIME
                    di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotTime
                    customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                    di_key =AppConfig.PRIVATE_DELIVERY_LANG
                    di_value = LocaleStrings.getLanguageCode()
                    customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                    di_key = AppConfig.PRIVATE_DELIVERY_INVOICE_LANG
                    di_value = LocaleStrings.getLanguageCode()
                    customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                }


                if (customAttrList.size > 0) {
                    checkoutAttributesUpdateV2Input.setCustomAttributes(customAttrList)
                }

                //iterating through orderedItems to build the line items (quantity, variant id and custom attributes) sent to shopify
                for (product in orderedItems) {
                    // Line items are built exactly as in updateCheckoutAttributes: the four hidden
                    // keys are skipped and a null quantity ends the call.
                    val itemCustomAtt = ArrayList<Storefront.AttributeInput>()
                    //custom attributes for each line item variants
                    try {
                        val attArray = product.customAttributes
                        if (attArray != null) {
                            val attNameIterator = product.customAttributes.names()
                            for (i in 0 until attNameIterator!!.length()) {
                                val key = product.customAttributes.names()!!.get(i).toString()
                                if (key == "vjr_hidden_products" || key == "vjr_hidden_product" || key == "isBoxProduct" || key == "isRoute") {
                                    //don't add in custom items
                                } else {
                                    val value = product.customAttributes.getString(key)
                                    itemCustomAtt.add(Storefront.AttributeInput(key, value))
                                }
                            }
                        }

                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    //adding each variant array element to main variant array
                    val quantity = product.getQuantity()!!
                    val option_id_str = product.getOptionString()
                    val variant_id_new_str = toVariantGlobalId(option_id_str)
                    val variant_id_obj = ID(variant_id_new_str)
                    variantArray.add(
                        Storefront.CheckoutLineItemInput(quantity, variant_id_obj)
                            .setCustomAttributes(itemCustomAtt)
                    )
                }
                // The four steps run in the order updateEmailAddressAndAttributesMutation writes
                // them, and UpdateAttributesCallback lists the same four payloads.
                val updateAttributesQuery = Storefront.mutation { mutation ->
                    updateEmailAddressAndAttributesMutation(checkoutId,mailingAddressInput,checkoutAttributesUpdateV2Input,variantArray,mutation)
                }
                // Retries wait 500 ms per UpdateAddressAndAttributesRetry. The order goes to
                // UpdateAttributesCallback with the result.
                appManager.graphClient()
                    .mutateGraph(updateAttributesQuery)
                    .enqueue(
                        null,
                        RetryHandler.build(
                            500,
                            TimeUnit.MILLISECONDS,
                            UpdateAddressAndAttributesRetry
                        ),
                        UpdateAttributesCallback(callback, qualaroOrder)
                    )
            } catch (e: Exception) {
                // Nested so that an onError that throws is printed instead of escaping to the
                // caller.
                try {
                    appManager.logException(e, true)
                    callback.onError(e.message)
                    e.printStackTrace()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }

        }

        /**
         * Creates a separate checkout for reservedOrderedItems with only line items, an email when
         * someone is signed in, and at most one custom attribute; no address or note goes with it.
         * Every catch here only logs, so on a failure before or during enqueue the listener is
         * never called. CreateReservedCallback stores the new id as qualaroOrder's
         * blynkCheckoutID.
         */
        fun createReservedCheckout(qualaroOrder: Order, callback: ProductLoadListener<Order>) {

            // Declared outside the try so that the attribute step below can add to it. The catch
            // returns, so it is assigned by then.
            val checkoutInput: Storefront.CheckoutCreateInput
            try {
                // reservedOrderedItems, not orderedItems, supplies the lines of this checkout.
                val orderedItems = qualaroOrder.reservedOrderedItems
                val variantArray = ArrayList<Storefront.CheckoutLineItemInput>()
                //building customer address input
                val address = qualaroOrder.shippingAddress
                if (address != null && address.firstName.isEmpty()) {
                    address.firstName = ""
                    address.lastName = ""
                }

                //iterating through orderedItems to build the line items (quantity, variant id and custom attributes) sent to shopify
                for (product in orderedItems) {
                    //custom attributes for each line item variants
                    val itemCustomAtt = ArrayList<Storefront.AttributeInput>()
                    try {
                        val attArray = product.customAttributes
                        if (attArray != null) {
                            val attNameIterator = product.customAttributes.names()
                            for (i in 0 until attNameIterator!!.length()) {
                                val key = product.customAttributes.names()!!.get(i).toString()
                                if (key == "vjr_hidden_products" || key == "vjr_hidden_product" || key == "isBoxProduct" || key == "isRoute") {
                                    //don't add in custom items
                                } else {
                                    val value = product.customAttributes.getString(key)
                                    itemCustomAtt.add(Storefront.AttributeInput(key, value))
                                }
                            }
                        }

                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    //adding each variant array element to main variant array
                    val quantity = product.quantity?.toInt() ?: 0
                    val option_id_str = product.optionString?: ""
                    val variant_id_new_str = toVariantGlobalId(option_id_str)
                    val variant_id_obj = ID(variant_id_new_str)
                    variantArray.add(
                        Storefront.CheckoutLineItemInput(quantity, variant_id_obj)
                            .setCustomAttributes(itemCustomAtt)
                    )
                }
                //building input for creating checkout using everything above
                checkoutInput = Storefront.CheckoutCreateInput()
                    .setLineItems(variantArray)

                // Email is set only when a session user exists; the user is fetched a second time
                // for the value.
                if (SessionManager.getCurrentUser() != null)
                {
                    checkoutInput.setEmail(
                        SessionManager.getCurrentUser()
                            .email)
                }

            } catch (e: Exception) {
                appManager.logException(e, true)
                e.printStackTrace()
                return
            }

            try {
                val customAttrList = ArrayList<Storefront.AttributeInput>()
                val common_res_enabled = AppSettings.common_reservation_enable
                // With common reservation on, only the entry that the map iterator yields first
                // becomes an attribute, and any further entries are ignored. For example, a map
                // holding only pickup=yes gives the single attribute pickup=yes.
                if (common_res_enabled && qualaroOrder.orderNoteAtrr != null && qualaroOrder.orderNoteAtrr!!.size > 0) {
                    val next = qualaroOrder.orderNoteAtrr!!.entries.iterator().next()
                    val key = next.key
                    val value = next.value
                    customAttrList.add(Storefront.AttributeInput(key, value))
                } else {
                    if (qualaroOrder.orderNoteAtrr != null && qualaroOrder.orderNoteAtrr!!.size > 0) {
                        val next = qualaroOrder.orderNoteAtrr!!.entries.iterator().next()
                        val key = next.key
                        val value = next.value
                        customAttrList.remove(Storefront.AttributeInput(key, value))
                    }
                }
                // Both branches set the list on the input, so an empty list is sent when no
                // attribute was added.
                if (customAttrList.size > 0) {
                    checkoutInput.setCustomAttributes(customAttrList)
                } else {
                    customAttrList.clear()
                    checkoutInput.setCustomAttributes(customAttrList)
                }
            } catch (e: Exception) {
                appManager.logException(e, true)
                e.printStackTrace()
            }
            

            // Failures while building or enqueuing are only logged, and the listener hears
            // nothing.
            try {
                val checkoutQuery = Storefront.mutation { mutation ->
                    createCheckoutFromInputMutation(checkoutInput, mutation)
                }
                // Retried per CreateReservedRetry with 500 ms between attempts.
                appManager.graphClient().mutateGraph(checkoutQuery)
                    .enqueue(
                        null,
                        RetryHandler.build(500, TimeUnit.MILLISECONDS, CreateReservedRetry),
                        CreateReservedCallback(callback, qualaroOrder)
                    )
            } catch (e: Exception) {
                appManager.logException(e, true)
                e.printStackTrace()
            }

        }

        /**
         * Applies discountCode to the checkout named by order.checkoutID, with no RetryHandler. On
         * success, DiscountApplyCallback writes the totals and the code into AppSettings' current
         * order, not into the order passed here.
         */
        fun applyDiscountCode(
            discountCode: String,
            order: Order,
            callback: ProductLoadListener<Order>
        ) {
            try {
                // This is the cart checkout id that the base fill stored after an earlier create
                // or update.
                val checkoutId = order.checkoutID
                val checkout_id_obj = ID(checkoutId)
                val totalPrice = order.totalPrice
                val discountApplyQuery = Storefront.mutation { mutation ->
                    applyDiscountCodeMutation(discountCode,checkout_id_obj,mutation)
                }
                // A single network failure is not retried here; handleGraphError turns it into
                // "Connection lost".
                appManager.graphClient()
                    .mutateGraph(discountApplyQuery)
                    .enqueue(DiscountApplyCallback(discountCode, totalPrice, callback))
            } catch (e: Exception) {
                appManager.logException(e, true)
                callback.onError(e.message)
                e.printStackTrace()
            }

        }

        /**
         * Creates a checkout from line items, note and order attributes; a shipping address goes
         * with it only for store pickup. Failures outside the nested tries are reported as
         * "generic". CreateInputCallback writes the result into qualaroOrder.
         */
        fun createCheckoutWithLineItems(qualaroOrder: Order, callback: ProductLoadListener<Order>) {
            val checkoutInput: Storefront.CheckoutCreateInput
            try {
                val orderedItems = qualaroOrder.orderedItems
                val variantArray = ArrayList<Storefront.CheckoutLineItemInput>()
                // Stays an empty string unless store pickup fills it. The cast made when building
                // checkoutInput is under the same test.
                var shippingAttributes: Serializable = ""
                //building customer address input
                val address = qualaroOrder.getShippingAddress()
                if (address != null && address.firstName.isEmpty()) {
                    address.firstName = ""
                    address.lastName = ""
                }
                // For store pickup, a null address throws at the first builder call and ends in
                // the outer catch with "generic".
                if (qualaroOrder.storePickup) {
                    shippingAttributes = Storefront.MailingAddressInput()
                        .setAddress1(address.address1)
                        .setAddress2(address.address2)
                        .setCity(address.city)
                        .setCountry(address.country)
                        .setFirstName(address.firstName)
                        .setLastName(address.lastName)
                        .setCompany(address.company)
                        .setPhone(address.phone)
                        .setProvince(address.state)
                        .setZip(address.zipcode)
                }

                //iterating through orderedItems to build the line items (quantity, variant id and custom attributes) sent to shopify
                for (product in orderedItems) {
                    //custom attributes for each line item variants
                    val itemCustomAtt = ArrayList<Storefront.AttributeInput>()
                    try {
                        val attArray = product.customAttributes
                        if (attArray != null) {
                            val attNameIterator = product.customAttributes.names()
                            for (i in 0 until attNameIterator!!.length()) {
                                val key = product.customAttributes.names()!!.get(i).toString()
                                if (key == "vjr_hidden_products" || key == "vjr_hidden_product" || key == "isBoxProduct" || key == "isRoute") {
                                    //don't add in custom items
                                } else {
                                    val value = product.customAttributes.getString(key)
                                    itemCustomAtt.add(Storefront.AttributeInput(key, value))
                                }
                            }
                        }

                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    //adding each variant array element to main variant array
                    val quantity = product.getQuantity()!!
                    val option_id_str = product.getOptionString()
                    val variant_id_new_str = toVariantGlobalId(option_id_str)
                    val variant_id_obj = ID(variant_id_new_str)
                    variantArray.add(
                        Storefront.CheckoutLineItemInput(quantity, variant_id_obj)
                            .setCustomAttributes(itemCustomAtt)
                    )
                }
                //building input for creating checkout using everything above
                checkoutInput =
                    if (qualaroOrder.storePickup) {
                        // Only the store-pickup input carries an address and allows partial
                        // addresses. Delivery orders get only note and line items.
                        Storefront.CheckoutCreateInput()
                            .setShippingAddress(shippingAttributes as Storefront.MailingAddressInput)
                            .setAllowPartialAddresses(true)
                            .setNote(qualaroOrder.note)
                            .setLineItems(variantArray)
                    } else {
                        Storefront.CheckoutCreateInput()
                            .setNote(qualaroOrder.note)
                            .setLineItems(variantArray)
                    }

                // Email is set only when a session user exists.
                if (SessionManager.getCurrentUser() != null) {
                    checkoutInput.setEmail(
                        SessionManager.getCurrentUser()
                            .email
                    )
                }

                // Order attributes work as in createCheckout: a failure outside the inner tries is
                // logged and the checkout is created without order attributes.
                try {
                    //custom attributes for main tag
                    val customAttArray = qualaroOrder.customAttributes
                    val customAttrList = ArrayList<Storefront.AttributeInput>()
                    if (customAttArray != null && customAttArray.length() > 0) {
                        val nameIterator = qualaroOrder.customAttributes.names()
                        for (i in 0 until nameIterator!!.length()) {
                            val key = qualaroOrder.customAttributes.names()!!.get(i).toString()
                            val value = qualaroOrder.customAttributes.getString(key)
                            customAttrList.add(Storefront.AttributeInput(key, value))
                        }
                    }

                    try {
                        if (AppSettings.GrowlyticsEnabled) {
                            val di_value = DeviceInfo().getDeviceId()
                            var di_key = AppConfig.GROWLYTICS_DEVICE_ID
                            if (di_value.isNotEmpty()) {
                                customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            }
                        }
                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    // Here the delivery blocks do have their own try. A failure is printed, and
                    // the attributes added before it stay and are sent.
                    try {
                        if (AppSettings.customDeliveryEnabled) {
                            if (qualaroOrder.customDeliveryCheckoutData!=null) {
                                var di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION
                                var di_value = qualaroOrder.customDeliveryCheckoutData.serviceOption
                                customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                                di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY
                                di_value = qualaroOrder.customDeliveryCheckoutData.selectedBarangay
                                customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                                di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_DATE
                                di_value = qualaroOrder.customDeliveryCheckoutData.date
                                customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                                di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME
                                di_value = qualaroOrder.customDeliveryCheckoutData.pickuptime
                                customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                                di_key = AppConfig.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK
                                di_value = qualaroOrder.customDeliveryCheckoutData.outOfStockNote
                                customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                                // update note
                                di_value = qualaroOrder.customDeliveryCheckoutData.orderInstruction
                                checkoutInput.setNote(di_value)
                            }
                        } else if (AppSettings.privateDeliveryEnabled) {
                            var di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION
                            var di_value = qualaroOrder.privateDeliveryCheckoutRequest.serviceOption
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE
                            di_value = qualaroOrder.privateDeliveryCheckoutRequest.deliveryDate
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_DATE
                            di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotDate
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.PRIVATE_DELIVERY_CHECKOUT_TIME
                            di_value = qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotTime
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key =AppConfig.PRIVATE_DELIVERY_LANG
                            di_value = LocaleStrings.getLanguageCode()
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                            di_key = AppConfig.PRIVATE_DELIVERY_INVOICE_LANG
                            di_value = LocaleStrings.getLanguageCode()
                            customAttrList.add(Storefront.AttributeInput(di_key, di_value))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }



                    if (customAttrList.size > 0) {
                        checkoutInput.setCustomAttributes(customAttrList)
                    }
                } catch (e: Exception) {
                    appManager.logException(e, true)
                    e.printStackTrace()
                }

                val checkoutQuery = Storefront.mutation { mutation ->
                    createCheckoutInputMutation(checkoutInput, mutation)
                }
                // Retried per CreateInputRetry with 500 ms between attempts. CreateInputCallback
                // behaves exactly as CreateCheckoutCallback.
                appManager.graphClient()
                    .mutateGraph(checkoutQuery)
                    .enqueue(
                        null,
                        RetryHandler.build(500, TimeUnit.MILLISECONDS, CreateInputRetry),
                        CreateInputCallback(callback, qualaroOrder)
                    )
            } catch (e: Exception) {
                appManager.logException(e, true)
                callback.onError("generic")
                e.printStackTrace()
            }

        }

        /**
         * Sends the same mutation as applyDiscountCode. DiscountLineItemsCallback updates checkout
         * id, total, tax and URL on the current order but does not record the code.
         */
        fun applyDiscountCodeWithLineItems(
            discountCode: String,
            order: Order,
            callback: ProductLoadListener<Order>
        ) {
            try {
                val checkout_id_obj = ID(order.checkoutID)
                val discountApplyQuery = Storefront.mutation { mutation ->
                    applyDiscountCodeWithLineItemsMutation(discountCode, checkout_id_obj, mutation)
                }
                appManager.graphClient()
                    .mutateGraph(discountApplyQuery)
                    .enqueue(DiscountLineItemsCallback(callback))
            } catch (e: Exception) {
                appManager.logException(e, true)
                callback.onError(e.message)
                e.printStackTrace()
            }
        }

        /**
         * Removes the discount code from order.checkoutID. RemoveDiscountCodeCallback then clears
         * orderDiscountCode on AppSettings' current order, which need not be this order.
         */
        fun removeDiscountCode(order: Order, callback: ProductLoadListener<Order>) {
            try {
                val checkoutId = order.checkoutID
                val checkout_id_obj = ID(checkoutId)
                val discountRemoveQuery = Storefront.mutation { mutation ->
                    removeDiscountCodeMutation(checkout_id_obj,mutation)
                }

                appManager.graphClient()
                    .mutateGraph(discountRemoveQuery)
                    .enqueue(RemoveDiscountCodeCallback(callback))
            } catch (e: Exception) {
                appManager.logException(e, true)
                callback.onError(e.message)
                e.printStackTrace()
            }

        }

        /**
         * Maps a failed call to one of two messages: "Connection lost" for network, HTTP and
         * cancelled calls, and "generic" for parse errors and any other GraphError.
         * CheckoutCallback.invoke sends every failure here.
         */
        fun handleGraphError(error: GraphError, callback: ProductLoadListener<Order>) {
            try {
                when (error) {
                    is GraphError.ParseError -> {
                        callback.onError("generic")
                    }
                    is GraphError.NetworkError -> {
                        callback.onError("Connection lost")
                    }
                    is GraphError.HttpError -> {
                        callback.onError("Connection lost")
                    }
                    is GraphError.CallCanceledError -> {
                        callback.onError("Connection lost")
                    }
                    else -> {
                        callback.onError("generic")
                    }
                }
            } catch (e: Exception) {
                callback.onError("generic")
            }

        }

        /**
         * Gives the same message as handleGraphError for each GraphError case.
         */
        fun handleGraphErrorFallback(error: GraphError, callback: ProductLoadListener<Order>) {
            try {
                when (error) {
                    is GraphError.ParseError -> {
                        callback.onError("generic")
                    }
                    is GraphError.NetworkError -> {
                        callback.onError("Connection lost")
                    }
                    is GraphError.HttpError -> {
                        callback.onError("Connection lost")
                    }
                    is GraphError.CallCanceledError -> {
                        callback.onError("Connection lost")
                    }
                    else -> {
                        callback.onError("generic")
                    }
                }
            } catch (e: Exception) {
                callback.onError("generic")
            }

        }

        /**
         * Reading the reserved items and address happens outside any try, so exceptions there
         * propagate to the caller. Failures inside the try below go to callback's onError.
         */
        fun updateReservedCheckoutAttributes(qualaroOrder: Order, checkoutId: String, callback: ProductLoadListener<Order>) {
            val orderedItems = qualaroOrder.reservedOrderedItems
            val variantArray = ArrayList<Storefront.CheckoutLineItemInput>()
            //building customer address input
            val address = qualaroOrder.shippingAddress
            if (address != null && address.firstName.isEmpty()) {
                address.firstName = ""
                address.lastName = ""
            }

            try {
                //building input for updating the checkout attributes
                val checkoutInput = Storefront.CheckoutAttributesUpdateV2Input()
                    .setAllowPartialAddresses(true)
                // Only the reservation attribute is sent, and no note is set, unlike the cart
                // update methods.
                val customAttrList = ArrayList<Storefront.AttributeInput>()
                val common_res_enabled = AppSettings.common_reservation_enable
                // With common reservation on, the first entry of orderNoteAtrr becomes the single
                // attribute. Otherwise the list stays empty.
                if (common_res_enabled && qualaroOrder.orderNoteAtrr != null && qualaroOrder.orderNoteAtrr!!.size > 0) {
                    val next = qualaroOrder.orderNoteAtrr!!.entries.iterator().next()
                    val key = next.key
                    val value = next.value
                    customAttrList.add(Storefront.AttributeInput(key, value))
                } else {
                    if (qualaroOrder.orderNoteAtrr != null && qualaroOrder.orderNoteAtrr!!.size > 0) {
                        val next = qualaroOrder.orderNoteAtrr!!.entries.iterator().next()
                        val key = next.key
                        val value = next.value
                        customAttrList.remove(Storefront.AttributeInput(key, value))
                    }
                }
                // The list is set on the input in both branches, whether or not it is empty.
                if (customAttrList.size > 0) {
                    checkoutInput.setCustomAttributes(customAttrList)
                } else {
                    checkoutInput.setCustomAttributes(customAttrList)
                }

                //iterating through orderedItems to build the line items (quantity, variant id and custom attributes) sent to shopify
                for (product in orderedItems) {
                    //custom attributes for each line item variants
                    val itemCustomAtt = ArrayList<Storefront.AttributeInput>()
                    try {
                        val attArray = product.customAttributes
                        if (attArray != null) {
                            val attNameIterator = product.customAttributes.names()
                            for (i in 0 until attNameIterator!!.length()) {
                                val key = product.customAttributes.names()!!.get(i).toString()
                                if (key == "vjr_hidden_products" || key == "vjr_hidden_product" || key == "isBoxProduct" || key == "isRoute") {
                                    //don't add in custom items
                                } else {
                                    val value = product.customAttributes.getString(key)
                                    itemCustomAtt.add(Storefront.AttributeInput(key, value))
                                }
                            }
                        }

                    } catch (e: Exception) {
                        appManager.logException(e, true)
                        e.printStackTrace()
                    }

                    //adding each variant array element to main variant array
                    val quantity = product.quantity?.toInt() ?: 0
                    val option_id_str = product.optionString?: ""
                    val variant_id_new_str = toVariantGlobalId(option_id_str)
                    val variant_id_obj = ID(variant_id_new_str)
                    variantArray.add(
                        Storefront.CheckoutLineItemInput(quantity, variant_id_obj)
                            .setCustomAttributes(itemCustomAtt)
                    )
                }
                // Two steps, attributes and then line items. ReservedAttributesCallback keeps the
                // line-item step's checkout and writes it to the blynk current order.
                val updateQuery = Storefront.mutation { mutation ->
                    updateAttributesAndLineItemsMutation(checkoutId,checkoutInput,variantArray,mutation)
                }
                // Retried per ReservedAttributesRetry with 500 ms between attempts.
                appManager.graphClient()
                    .mutateGraph(updateQuery)
                    .enqueue(
                        null,
                        RetryHandler.build(
                            500,
                            TimeUnit.MILLISECONDS,
                            ReservedAttributesRetry
                        ),
                        ReservedAttributesCallback(callback)
                    )
            } catch (e: Exception) {
                // Reported with the exception message but not logged through appManager.
                e.printStackTrace()
                callback.onError(e.message)
            }

        }

        /**
         * Applies discountCode to order.blynkCheckoutID, with no RetryHandler.
         * BlynkDiscountCallback writes the totals and the blynk id into AppSettings' blynk current
         * order and, unlike DiscountApplyCallback, does not store the code.
         */
        fun applyBlynkDiscountCode(
            discountCode: String,
            order: Order,
            callback: ProductLoadListener<Order>
        ) {
            try {
                // CreateReservedCallback, ReservedAttributesCallback and BlynkDiscountCallback are
                // the callbacks here that store this id.
                val checkoutId = order.blynkCheckoutID
                val checkout_id_obj = ID(checkoutId)
                val totalPrice = order.totalPrice
                val blynkApplyDiscountQuery = Storefront.mutation { mutation ->
                    applyBlynkDiscountCodeMutation(discountCode,checkout_id_obj,mutation)
                }
                appManager.graphClient()
                    .mutateGraph(blynkApplyDiscountQuery)
                    .enqueue(BlynkDiscountCallback(callback))
            } catch (e: Exception) {
                appManager.logException(e, true)
                callback.onError(e.message)
                e.printStackTrace()
            }

        }

        /**
         * Removes the gift card named by order.appliedGiftCardID from the checkout named by
         * order.checkoutID, building the mutation inline. RemoveGiftCardCallback then updates
         * AppSettings' current order.
         */
        fun removeGiftCard(order: Order, callback: ProductLoadListener<Order>) {
            try {
                val checkoutID = order.checkoutID
                val checkout_id_obj = ID(checkoutID)

                // appliedGiftCardID is the value that GiftCardsAppendCallback and
                // RemoveGiftCardCallback store after each change.
                val giftCardID = order.appliedGiftCardID
                val gift_card_obj = ID(giftCardID)

                // checkoutGiftCardRemoveV2 takes the gift card id first and the checkout id
                // second.
                val removeGiftCardQuery = Storefront.mutation { query ->
                    query.checkoutGiftCardRemoveV2(gift_card_obj, checkout_id_obj) { payload ->
                        payload
                            .checkout { checkout ->
                                selectCheckoutFieldsPriceFirst(checkout)
                            }
                            .checkoutUserErrors { error ->
                                selectUserErrorFields(error)
                            }
                    }
                }

                appManager.graphClient()
                    .mutateGraph(removeGiftCardQuery)
                    .enqueue(RemoveGiftCardCallback(callback))
            } catch (e: Exception) {
                appManager.logException(e, true)
                callback.onError(e.message)
                e.printStackTrace()
            }

        }

        // Reports the first checkout-create user error, replacing the invalid-variant message with a friendlier one.
        private fun deliverCheckoutError(callback: ProductLoadListener<Order>, success: GraphCallResult.Success<Storefront.Mutation>) {
            // data!! and [0] rely on invoke having found at least one user error in checkoutCreate
            // before calling userError. That first error is the one read here.
            val message = success.response.data!!.checkoutCreate.checkoutUserErrors[0].message
            // Only a message equal to what LocaleStrings.getString returns for variantInvalidKey
            // is replaced; any other message is passed on as the server wrote it.
            if (message.equals(LocaleStrings.getString(Messages.variantInvalidKey, "Variant is invalid"))) {
                callback.onError(
                    LocaleStrings.getString(
                        Messages.productsUnavailableKey,
                        "Sorry for the inconvenience! Some of the products in your cart aren\u2019t available now. Please clear the cart and re-add the products"
                    )
                )
            } else {
                callback.onError(success.response.data!!.checkoutCreate.checkoutUserErrors[0].message)
            }
        }

        // Returns the base64 Shopify ProductVariant global id for a plain or already encoded variant id.
        private fun toVariantGlobalId(globalId: String): String {
            try {
                // Input that is not valid Base64 throws IllegalArgumentException and lands in the
                // catch below, where the raw text is tested instead of the decoded text.
                val decoded = Base64.decode(globalId, Base64.DEFAULT)
                val s = String(decoded, StandardCharsets.UTF_8)
                // Decoded text that contains ProductVariant means globalId is already an encoded
                // variant gid, so it falls through and is returned as is.
                if (!s.contains("ProductVariant")) {
                    // Base64.DEFAULT ends its output with a newline and breaks lines every 76
                    // characters. The Regex removes those, so the id is one unbroken string.
                    return Regex("\n").replace(
                        Base64.encodeToString(
                            "gid://shopify/ProductVariant/$globalId".toByteArray(StandardCharsets.UTF_8),
                            Base64.DEFAULT
                        ), ""
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace();
                // Raw text that already contains ProductVariant, such as a plain gid string, is
                // not wrapped again and is returned unchanged at the end.
                if (!globalId.contains("ProductVariant")) {
                    return Regex("\n").replace(
                        Base64.encodeToString(
                            "gid://shopify/ProductVariant/$globalId".toByteArray(StandardCharsets.UTF_8),
                            Base64.DEFAULT
                        ), ""
                    )
                }
            }
            return globalId
        }

        /**
         * Every checkout selection in this object, this one included, requests webUrl,
         * totalPriceV2 and totalTaxV2, which CheckoutCallback.invoke reads from each reply.
         */
        private fun selectCheckoutFields(query: Storefront.CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { price ->
                    selectMoneyFields(price)
                }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { price ->
                    selectMoneyFields(price)
                }
                .totalTaxV2 { price ->
                    selectMoneyFields(price)
                }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { price ->
                    selectMoneyFields(price)
                }
        }

        /**
         * The fields of selectCheckoutFields without the note. Only the two reserved-checkout
         * mutations use it.
         */
        private fun selectCheckoutFieldsWithoutNote(query: Storefront.CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { price ->
                    selectMoneyFields(price)
                }
                .requiresShipping()
                .subtotalPriceV2 { price ->
                    selectMoneyFields(price)
                }
                .totalTaxV2 { price ->
                    selectMoneyFields(price)
                }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { price ->
                    selectMoneyFields(price)
                }
        }

        /**
         * The same fields as selectCheckoutFields with the total listed first; field order in a
         * GraphQL selection does not change the values returned. Used by the discount mutations
         * and by gift-card removal.
         */
        private fun selectCheckoutFieldsPriceFirst(query: Storefront.CheckoutQuery) {
            query.totalPriceV2 { price ->
                selectMoneyFields(price)
            }
                .webUrl()
                .note()
                .requiresShipping()
                .subtotalPriceV2 { price ->
                    selectMoneyFields(price)
                }
                .totalTaxV2 { price ->
                    selectMoneyFields(price)
                }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { price ->
                    selectMoneyFields(price)
                }
        }

        /**
         * Price-first selection without the note, used for the blynk discount.
         */
        private fun selectCheckoutFieldsPriceFirstWithoutNote(query: Storefront.CheckoutQuery) {
            query.totalPriceV2 { price ->
                selectMoneyFields(price)
            }
                .webUrl()
                .requiresShipping()
                .subtotalPriceV2 { price ->
                    selectMoneyFields(price)
                }
                .totalTaxV2 { price ->
                    selectMoneyFields(price)
                }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { price ->
                    selectMoneyFields(price)
                }
        }

        /**
         * Field path and message of each checkout user error; invoke passes on only the message.
         */
        private fun selectUserErrorFields(query: Storefront.CheckoutUserErrorQuery) {
            query.field().message()
        }

        /**
         * Adds the error code. The update steps that are sent together in one request use it.
         */
        private fun selectUserErrorFieldsWithCode(query: Storefront.CheckoutUserErrorQuery) {
            query.field().message().code()
        }

        // Creates a checkout with the customer's email and shipping address
        private fun createCheckoutMutation(input: Storefront.CheckoutCreateInput, mutation: Storefront.MutationQuery) {

            // Requests the same checkout fields as selectCheckoutFields, with the money fields
            // written out inline, plus the shipping address through selectMailingAddressFields. No
            // other selection in this object reads the address back.
            mutation.checkoutCreate(input) { payload ->
                payload.checkout { checkout ->
                    checkout
                        .webUrl()
                        .totalPriceV2 { price ->
                            price.amount()
                            price.currencyCode()
                        }
                        .note()
                        .requiresShipping()
                        .subtotalPriceV2 { price ->
                            price.amount()
                            price.currencyCode()
                        }
                        .totalTaxV2 { price ->
                            price.amount()
                            price.currencyCode()
                        }
                        .taxesIncluded()
                        .taxExempt()
                        .paymentDueV2 { price ->
                            price.amount()
                            price.currencyCode()
                        }
                        .shippingAddress { mailingAddressQuery ->
                            selectMailingAddressFields(mailingAddressQuery)
                        }
                }

                payload.checkoutUserErrors { error ->
                    error
                        .field()
                        .message()
                }
            }
        }

        // Creates a checkout with line items
        private fun createCheckoutInputMutation(input: Storefront.CheckoutCreateInput, mutation: Storefront.MutationQuery) {


            mutation.checkoutCreate(input) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFields(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        // Creates a checkout for reserved items
        private fun createCheckoutFromInputMutation(input: Storefront.CheckoutCreateInput, mutation: Storefront.MutationQuery) {
            mutation.checkoutCreate(input) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFieldsWithoutNote(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        // Updates email, shipping address, attributes and line items of a checkout
        private fun updateEmailAddressAndAttributesMutation(

            checkoutId: String,
            shippingAttributes: Storefront.MailingAddressInput,
            checkoutAttributesUpdateV2Input: Storefront.CheckoutAttributesUpdateV2Input,
            variantArray: ArrayList<Storefront.CheckoutLineItemInput>,
            mutation: Storefront.MutationQuery,
            )
        {
            // Four top-level fields in one mutation. GraphQL runs mutation fields one after
            // another in the order written, so the line-item replace sees the email, address and
            // attributes already set, and its checkout is the one UpdateAttributesCallback keeps.
            // The email is read while the query is built, so a missing session user throws into
            // the caller's catch before anything is sent.
            mutation.checkoutEmailUpdateV2(
                ID(checkoutId),
                SessionManager.getCurrentUser().email
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFields(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFieldsWithCode(error)
                    }
            }


            // The argument order differs from the email step: address input first, checkout id
            // second.
            mutation.checkoutShippingAddressUpdateV2(shippingAttributes,
                ID(checkoutId)
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFields(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFieldsWithCode(error)
                    }
            }
            //Adding attributes update
            mutation.checkoutAttributesUpdateV2(
                ID(checkoutId),
                checkoutAttributesUpdateV2Input
            ) { payload -> payload
                    .checkout { checkout ->
                        selectCheckoutFields(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFieldsWithCode(error)
                    }
            }

            // This payload's errors are selected under userErrors rather than checkoutUserErrors,
            // with the same field, message and code.
            mutation.checkoutLineItemsReplace(
                variantArray,
                ID(checkoutId)
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFields(checkout)
                    }
                    .userErrors { error ->
                        selectUserErrorFieldsWithCode(error)
                    }
            }
        }

        // Updates the pickup address (for store pickup), attributes and line items of a checkout
        private fun updateAttributesAndPickupAddressMutation(

            qualaroOrder: Order,
            shippingAttributes: Serializable,
            checkoutId: String,
            checkoutAttributesUpdateV2Input: Storefront.CheckoutAttributesUpdateV2Input,
            variantArray: ArrayList<Storefront.CheckoutLineItemInput>,
            mutation: Storefront.MutationQuery
            )
        {
            // The address step is added only for store pickup. The attribute and line-item steps
            // are always sent, in that order.
            if (qualaroOrder.storePickup)
            {
                // The cast relies on updateCheckoutAttributes having filled shippingAttributes
                // under this same storePickup test.
                mutation.checkoutShippingAddressUpdateV2(shippingAttributes as Storefront.MailingAddressInput, ID(checkoutId))
                { payload ->
                    payload
                        .checkout { checkout ->
                            selectCheckoutFields(checkout)
                        }
                        .checkoutUserErrors { error ->
                            selectUserErrorFieldsWithCode(error)
                        }
                }
            }
            //Adding attributes update
            mutation.checkoutAttributesUpdateV2(
                ID(checkoutId),
                checkoutAttributesUpdateV2Input
            ) { payload -> payload
                .checkout { checkout ->
                    selectCheckoutFields(checkout)
                }
                .checkoutUserErrors { error ->
                    selectUserErrorFieldsWithCode(error)
                }
            }

            mutation.checkoutLineItemsReplace(
                variantArray,
                ID(checkoutId)
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFields(checkout)
                    }
                    .userErrors { error ->
                        selectUserErrorFieldsWithCode(error)
                    }
            }
        }

        // Selects the shipping rate of a checkout
        private fun shippingLineUpdateMutation(
            checkoutId: String,
            shippingRateHandle: String,
            mutation: Storefront.MutationQuery
        ) {
            // Any checkout user error in the reply reaches onError through ShippingRateCallback
            // before any order field is written.
            mutation.checkoutShippingLineUpdate (
                ID(checkoutId),
                shippingRateHandle
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFields(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        // Applies a discount code
        private fun applyDiscountCodeMutation(
            discountCode: String,
            checkoutId: ID,
            mutation: Storefront.MutationQuery
        ) {
            // Selects the same fields as applyDiscountCodeWithLineItemsMutation; the two differ
            // only in the callback that the caller pairs them with.
            mutation.checkoutDiscountCodeApplyV2(
                discountCode,
                checkoutId
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFieldsPriceFirst(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        // Applies a discount code to the blynk checkout
        private fun applyBlynkDiscountCodeMutation(
            discountCode: String,
            checkoutId: ID,
            mutation: Storefront.MutationQuery
        ) {
            // Uses the price-first selection without the note. The checkout id given is the blynk
            // one.
            mutation.checkoutDiscountCodeApplyV2(
                discountCode,
                checkoutId
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFieldsPriceFirstWithoutNote(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        // Updates attributes and line items of a reserved checkout
        private fun updateAttributesAndLineItemsMutation(
            checkoutId: String,
            checkoutAttributesUpdateV2Input: Storefront.CheckoutAttributesUpdateV2Input,
            variantArray: ArrayList<Storefront.CheckoutLineItemInput>,
            mutation: Storefront.MutationQuery
        ) {

            //Adding attributes update
            mutation.checkoutAttributesUpdateV2(
                ID(checkoutId),
                checkoutAttributesUpdateV2Input
            ) { payload -> payload
                    .checkout { checkout ->
                        selectCheckoutFieldsWithoutNote(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }

            // Runs after the attribute step, so its checkout, the one ReservedAttributesCallback
            // keeps, carries both changes.
            mutation.checkoutLineItemsReplace(
                variantArray,
                ID(checkoutId)
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFieldsWithoutNote(checkout)
                    }
                    .userErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        // Appends gift cards to a checkout
        private fun appendGiftCardsMutation(giftCards: List<String>, checkoutId: ID, mutation: Storefront.MutationQuery) {

            // The selection includes the applied gift cards, whose last entry
            // GiftCardsAppendCallback reads.
            mutation.checkoutGiftCardsAppend(
                giftCards,
                checkoutId
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectGiftCardCheckoutFields(checkout)
                    }
                    .checkoutUserErrors { error -> selectUserErrorFields(error) }
            }
        }

        /**
         * Price-first fields plus appliedGiftCards, with amount used and balance for each card.
         */
        private fun selectGiftCardCheckoutFields(query: Storefront.CheckoutQuery) {
            query.totalPriceV2 { price ->
                selectMoneyFields(price)
            }
                .webUrl()
                .appliedGiftCards { appliedGiftCardsQuery ->
                    selectAppliedGiftCardFields(appliedGiftCardsQuery)
                }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { price ->
                    selectMoneyFields(price)
                }
                .totalTaxV2 { price ->
                    selectMoneyFields(price)
                }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { price ->
                    selectMoneyFields(price)
                }
        }

        private fun selectAppliedGiftCardFields(query: Storefront.AppliedGiftCardQuery) {
            query.amountUsedV2 { price ->
                selectMoneyFields(price)
            }
                .balanceV2 { price ->
                    selectMoneyFields(price)
                }
        }

        /**
         * CheckoutCallback converts total and tax with toFloat, so an amount such as 19.99 is kept
         * as the nearest Float, not as an exact decimal.
         */
        private fun selectMoneyFields(query: Storefront.MoneyV2Query) {
            query.amount()
            query.currencyCode()
        }

        // Applies a discount code
        private fun applyDiscountCodeWithLineItemsMutation(
            discountCode: String,
            checkoutId: ID,
            mutation: Storefront.MutationQuery
        ) {

            mutation.checkoutDiscountCodeApplyV2(
                discountCode,
                checkoutId
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFieldsPriceFirst(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        // Removes the discount code
        private fun removeDiscountCodeMutation(
            checkoutId: ID,
            mutation: Storefront.MutationQuery
        ) {

            // Uses the price-first selection. RemoveDiscountCodeCallback clears the stored code
            // once this succeeds.
            mutation.checkoutDiscountCodeRemove(
                checkoutId
            ) { payload ->
                payload
                    .checkout { checkout ->
                        selectCheckoutFieldsPriceFirst(checkout)
                    }
                    .checkoutUserErrors { error ->
                        selectUserErrorFields(error)
                    }
            }
        }

        /**
         * Reads back name, company, first address line, city, country and zip. address2, phone and
         * province are sent but not requested.
         */
        private fun selectMailingAddressFields(query: Storefront.MailingAddressQuery) {
            query.name()
                .company()
                .address1()
                .city()
                .country()
                .zip()
        }

        // A call that failed on the network is sent again, 3 tries in all, after the delay each call gives.
        private val networkRetry: RetryHandler.Builder<Storefront.Mutation>.() -> Unit = {
            maxAttempts(3)
            retryWhen { it is GraphCallResult.Failure && it.error is GraphError.NetworkError }
        }
        /**
         * All six names hold the same lambda. Changing networkRetry changes every retried request,
         * while giving one name its own lambda changes only that request. As companion properties
         * they are set when the companion initialises, before any of its methods runs.
         */
        private val UpdateAttributesRetry = networkRetry
        private val CreateCheckoutRetry = networkRetry
        private val UpdateAddressAndAttributesRetry = networkRetry
        private val CreateReservedRetry = networkRetry
        private val CreateInputRetry = networkRetry
        private val ReservedAttributesRetry = networkRetry

        /**
         * The answer to one of the calls above. The first user error of the request's steps goes to onError;
         * otherwise the checkout of the last step is mapped into the order, which goes to onProductLoaded. A failed
         * call goes through handleGraphError.
         */
        private abstract class CheckoutCallback(val callback: ProductLoadListener<Order>) : (GraphCallResult<Storefront.Mutation>) -> Unit {
            // Callers that pass no order work on the current order.
            open fun order(): Order = AppSettings.getCurrentOrder() ?: Order()

            // The payloads of the request's steps, in the order they ran.
            abstract fun payloads(data: Storefront.Mutation): List<Storefront.CheckoutPayload?>

            /**
             * The base stores the id as the cart checkoutID. The callbacks for the reserved
             * checkout override this without calling super, so checkoutID is left alone there.
             */
            open fun fill(order: Order, checkout: Storefront.Checkout) {
                order.checkoutID = checkout.id.toString()
            }

            /**
             * The default passes the message on as is; CreateCheckoutCallback overrides it.
             */
            open fun userError(success: GraphCallResult.Success<Storefront.Mutation>, message: String) = callback.onError(message)

            override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
                // A failure, after any retries, goes to handleGraphError, and nothing in any order
                // changes.
                if (result is GraphCallResult.Failure) return handleGraphError(result.error, callback)
                val success = result as GraphCallResult.Success
                // filterNotNull drops steps that returned no payload. last() below requires at
                // least one payload to remain.
                val answers = payloads(success.response.data!!).filterNotNull()
                // Errors are scanned across steps in request order. For example, an address error
                // plus a line-item error gives only the address message to onError.
                val error = answers.flatMap { it.checkoutUserErrors }.firstOrNull()
                if (error != null) return userError(success, error.message)
                // The last step ran after the others, so its checkout includes their changes.
                // checkout!! expects the checkout to be present when no errors came back.
                val checkout = answers.last().checkout!!
                // order() is called only at this point, so a user error leaves every order
                // untouched.
                val order = order()
                // Total and tax come from the returned checkout; for example, an amount of 42.50
                // becomes 42.5f.
                order.totalPrice = checkout.totalPriceV2.amount.toFloat()
                order.tax = checkout.totalTaxV2.amount.toFloat()
                order.webUrl = checkout.webUrl
                // fill runs after the shared fields are set, so overrides can add to them or
                // change them.
                fill(order, checkout)
                // The listener gets the same object that was filled: either the caller's order or
                // one taken from AppSettings.
                callback.onProductLoaded(order)
            }
        }

        /**
         * Open so that CreateInputCallback and CreateReservedCallback share its choice of order,
         * its payload and its variant-error handling.
         */
        private open class CreateCheckoutCallback(callback: ProductLoadListener<Order>, val qualaroOrder: Order) : CheckoutCallback(callback) {
            override fun order() = qualaroOrder
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutCreate)
            override fun userError(success: GraphCallResult.Success<Storefront.Mutation>, message: String) = deliverCheckoutError(callback, success)
        }

        /**
         * Adds nothing to CreateCheckoutCallback; createCheckoutWithLineItems pairs its request
         * with it.
         */
        private class CreateInputCallback(callback: ProductLoadListener<Order>, qualaroOrder: Order) : CreateCheckoutCallback(callback, qualaroOrder)

        // The reserved items' checkout is the order's Blynk checkout.
        private class CreateReservedCallback(callback: ProductLoadListener<Order>, qualaroOrder: Order) : CreateCheckoutCallback(callback, qualaroOrder) {
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                order.blynkCheckoutID = checkout.id.toString()
            }
        }

        /**
         * Names the four steps that updateEmailAddressAndAttributesMutation sends, in the same
         * order.
         */
        private class UpdateAttributesCallback(callback: ProductLoadListener<Order>, val qualaroOrder: Order) : CheckoutCallback(callback) {
            override fun order() = qualaroOrder
            override fun payloads(data: Storefront.Mutation) = listOf(
                data.checkoutEmailUpdateV2, data.checkoutShippingAddressUpdateV2, data.checkoutAttributesUpdateV2, data.checkoutLineItemsReplace
            )
        }

        /**
         * Has no order override, so the result goes into AppSettings' current order, not into the
         * order given to updateCheckoutAttributes.
         */
        private class CheckoutAttributesCallback(callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            override fun payloads(data: Storefront.Mutation) =
                listOf(data.checkoutShippingAddressUpdateV2, data.checkoutAttributesUpdateV2, data.checkoutLineItemsReplace)
        }

        /**
         * Writes into the blynk current order and sets only its blynkCheckoutID, leaving
         * checkoutID as it was.
         */
        private class ReservedAttributesCallback(callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            override fun order(): Order = AppSettings.getBlynkCurrentOrder() ?: Order()
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutAttributesUpdateV2, data.checkoutLineItemsReplace)
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                order.blynkCheckoutID = checkout.id.toString()
            }
        }

        // The order's shipping rate is the price of the listed rate the checkout now ships with.
        private class ShippingRateCallback(val shippingRateList: List<ShippingRate>, callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutShippingLineUpdate)
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                super.fill(order, checkout)
                // For example, rates with handles standard at 5 and express at 8, with the
                // checkout's shipping line on express, give 8f. When no handle matches, the rate
                // is 0f.
                order.shippingRate = shippingRateList.firstOrNull { it.handle == checkout.shippingLine?.handle }?.price ?: 0f
            }
        }

        private class DiscountApplyCallback(val discountCode: String, totalPrice: Float, callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutDiscountCodeApplyV2)
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                super.fill(order, checkout)
                // The code is recorded only after the server accepted it with no user errors.
                order.orderDiscountCode = discountCode
            }
        }

        /**
         * Updates only id, totals and URL; no discount code is recorded.
         */
        private class DiscountLineItemsCallback(callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutDiscountCodeApplyV2)
        }

        private class RemoveDiscountCodeCallback(callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutDiscountCodeRemove)
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                super.fill(order, checkout)
                // Cleared on the current order once the server confirms the removal.
                order.orderDiscountCode = null
            }
        }

        private class BlynkDiscountCallback(callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            /**
             * Uses the blynk current order, like ReservedAttributesCallback, and leaves
             * orderDiscountCode as it was.
             */
            override fun order(): Order = AppSettings.getBlynkCurrentOrder() ?: Order()
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutDiscountCodeApplyV2)
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                order.blynkCheckoutID = checkout.id.toString()
            }
        }

        // The order keeps the id of the last gift card still applied.
        private class GiftCardsAppendCallback(callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutGiftCardsAppend)
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                super.fill(order, checkout)
                // lastOrNull yields null when no card is applied, so appliedGiftCardID is then
                // cleared.
                order.appliedGiftCardID = checkout.appliedGiftCards.lastOrNull()?.id?.toString()
            }
        }

        private class RemoveGiftCardCallback(callback: ProductLoadListener<Order>) : CheckoutCallback(callback) {
            /**
             * Pairs with removeGiftCard. The stored id is recomputed from the cards the checkout
             * still lists.
             */
            override fun payloads(data: Storefront.Mutation) = listOf(data.checkoutGiftCardRemoveV2)
            override fun fill(order: Order, checkout: Storefront.Checkout) {
                super.fill(order, checkout)
                order.appliedGiftCardID = checkout.appliedGiftCards.lastOrNull()?.id?.toString()
            }
        }
    }
}

/*
 * Turns JSON request strings into cart database changes, page navigation, toasts, stored key/value
 * pairs and webview banner updates, and answers each request through a callback with a JSON string
 * that echoes the request's actionId. Instance methods parse the request and hand off to the
 * companion object, which holds the single registered CartListener and an in-memory value map
 * shared by every instance. Cart changes go through CartRepository, and most replies embed a fresh
 * app context (customer, app config, cart summary, colors) read back from the cart database and
 * app settings. setListener has to be called first for navigation, webview content, badge updates
 * and response forwarding; without a listener those requests are dropped and their callbacks never
 * run. Most methods catch exceptions and only print them, so a failure can also end with no
 * callback at all.
 */
package com.qualaro.robin.kotlin.cart2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import androidx.appcompat.widget.AppCompatButton
import androidx.preference.PreferenceManager
import app.config.AppSettings
import app.config.model.BaseUser
import app.config.CartProduct
import app.config.DeepLinkMapping
import app.config.model.StoreConfig
import com.google.gson.GsonBuilder
import com.mymariahsboutique.R
import com.qualaro.robin.activity.HTMLActivity
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.database.CartDatabaseHelper
import com.qualaro.robin.database.CartRepository
import com.qualaro.robin.listeners.ProductLoadListener
import com.qualaro.robin.repository.ProductRepository
import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.kotlin.cart.AppColors
import com.qualaro.robin.kotlin.cart.AppConfig
import com.qualaro.robin.kotlin.cart.AppContext
import com.qualaro.robin.kotlin.cart.CartSummary
import com.qualaro.robin.kotlin.cart.Customer
import com.qualaro.robin.kotlin.cart.LineItem
import com.qualaro.robin.kotlin.customWidget.CustomWidgetHelper
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget
import com.qualaro.robin.kotlin.data.local.OnboardingPreferences
import com.qualaro.robin.kotlin.locale.LocaleProvider
import com.qualaro.robin.kotlin.locale.Messages
import com.qualaro.robin.kotlin.navigation.ActivityLauncher
import com.qualaro.utils.DeepLinkRouter
import com.qualaro.utils.GeneralUtils
import com.qualaro.utils.LocaleStrings
import org.json.JSONException
import org.json.JSONObject
import java.net.URI
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Holds no state of its own: the listener and stored values live in the companion object, so every
 * CartBridge instance sees the same listener and the same values.
 */
class CartBridge {

    /**
     * The callback receives the response JSON and an update type, which is "NewItem", "Increment"
     * or "Decrement" on success and an empty string on every error path.
     */
    fun addLineItemToCart(addLineItemToCartDetails: String, context: Context, callback: (String, String) -> Unit) {
        addLineItemFromJson(addLineItemToCartDetails, context, callback)
    }

    /**
     * The callback receives one JSON string; a missing lineItemHandle is answered with an error
     * naming that field, and unparsable input gets no answer.
     */
    fun removeLineItemFromCart(removeLineItemToCartDetails: String,  context: Context, callback: (String) -> Unit) {
        removeLineItemFromJson(removeLineItemToCartDetails,context, callback)
    }

    /**
     * Reads navigationType, handle and actionId and passes them to the listener, which alone
     * decides what to do and whether to answer; with no listener, or when the input is not a JSON
     * object, the callback is never called.
     */
    fun navigateToPage(navigationDetails: String, callback: (String) -> Unit) {
        try {
            val obj = JSONObject(navigationDetails)
            val navigationType= if(obj.has("navigationType")){obj.getString("navigationType")}else{""}
            val handle= if(obj.has("handle")){
                // A handle key that is present but empty becomes the text "null", which
                // handleNavigation rejects for PDP and COLLECTION; an absent handle key becomes ""
                // instead, which is not rejected there.
                if(obj.getString("handle").isNotEmpty()){obj.getString("handle")}else{"null"}
            }
            else{""}
            val actionId= if(obj.has("actionId")){obj.getString("actionId")}else{""}

                listener?.lowCodePageNavigation(navigationType,handle, actionId, callback)
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Checks each field in turn and reports the first bad one through the callback: a quantity
     * that cannot be read as an int, customAttributes that is not an object, or a unitPrice that
     * is not a number. Fields that pass are forwarded to updateLineItemInCart.
     */
    fun updateLineItem(updateLineItemDetails: String, context: Context, callback: (String) -> Unit) {
        try {
            val obj = JSONObject(updateLineItemDetails)
            var customAttribute= JSONObject()
            val actionId= if(obj.has("actionId")){obj.getString("actionId")}else{""}
            val lineItemHandle=if(obj.has("lineItemHandle")){
                if(obj.getString("lineItemHandle").isNotEmpty()){obj.getString("lineItemHandle")}else{""}
            }else{""}
            // An absent or JSON-null quantity becomes -1, which updateLineItemInCart reads as
            // "leave the quantity alone"; a value getInt cannot convert, such as "abc", answers
            // with the quantity error and stops.
            val quantity=try {if(obj.has("quantity") && !obj.isNull("quantity")){obj.getInt("quantity")}else{-1}}catch (e: Exception){callback(buildErrorJson(
                R.string.error_1009, R.string.error_1009_msg, actionId,context));return}
            val lineItemType=if(obj.has("lineItemType")){
                if(obj.getString("lineItemType").isNotEmpty()){obj.getString("lineItemType")}else{""}
            }
            else{""}
            try {
                // An empty string counts as an empty object here, so {"customAttributes":""}
                // leaves attributes unchanged; any other value that is not a JSON object makes
                // getJSONObject throw and produces the attributes error.
                if(obj.has("customAttributes")){
                    if(obj.getString("customAttributes").isEmpty()){
                        customAttribute=JSONObject()
                    }
                    else{
                        customAttribute=obj.getJSONObject("customAttributes")
                    }
                }
            }catch (e:Exception){
                callback(buildErrorJson(
                    R.string.error_1006, R.string.error_1006_msg, actionId,context
                ))
                return
            }
            // Absent or null unitPrice becomes 0, and updateLineItemInCart only applies a custom
            // price when the value is above 0, so 0 or a negative price keeps the stored price.
            val unitPrice: Float =
                if(obj.has("unitPrice") && !obj.isNull("unitPrice")){
                try{
                    obj.getDouble("unitPrice").toFloat()}
                catch (e: Exception){
                    callback(buildErrorJson(
                        R.string.error_1012, R.string.error_1012_msg, actionId,context))
                    return
                }
            }else{0F}

                updateLineItemInCart(lineItemHandle, quantity, unitPrice, lineItemType, customAttribute,actionId, context,callback)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Shows the message as a toast and answers with a success JSON using code 200 and an empty
     * handle; building that reply reads the whole cart, so it costs a database query per call.
     */
    fun showMessage(message: String, context: Context, callback: (String) -> Unit) {
        try {
            val obj = JSONObject(message)
            val actionId= if(obj.has("actionId")){obj.getString("actionId")}else{""}
            if(obj.has("message")) {
                GeneralUtils.showToast(context, obj.getString("message"))
                callback(buildSuccessJson(context,200,"",actionId ))
            }else{
                callback(buildErrorJson(R.string.error_1013, R.string.error_1013_msg,actionId,context))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Replaces the one listener stored in the companion object; the last caller wins for every
     * CartBridge instance.
     */
    fun setListener(listenerInterfaces: CartListener) {
        listener = listenerInterfaces
    }

    fun addToCartResponse(response: String) {
        listener?.addToCartResponse(response)
    }

    fun removeFromCartResponse(response: String) {
        listener?.removeFromCartResponse(response)
    }

    /**
     * The text must parse as a JSON object; if it does not, the exception is printed and the
     * listener is not called.
     */
    fun getWebViewFormData(productString: String) {
        try {
            val obj = JSONObject(productString)
            listener?.getWebViewFormData(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Implemented by the host screen; the bridge calls it for navigation, fragment switches,
     * webview content, response forwarding and the cart badge.
     */
    interface CartListener {
        @JavascriptInterface
        fun removeFromCartResponse(response: String?)

        @JavascriptInterface
        fun addToCartResponse(response: String?)

        @JavascriptInterface
        fun getWebViewFormData(jsonObject: JSONObject?)

        @JavascriptInterface
        fun loadHomeFragment()

        @JavascriptInterface
        fun loadCartFragment()

        /**
         * setWebViewContentFromJson passes its callback here after validating the request and
         * sends no reply of its own, so any answer to the caller has to come from the
         * implementation.
         */
        @JavascriptInterface
        fun setWebViewContent(
            codeBlockId: String,
            contentType: String,
            contentData: String,
            visibility: Boolean,
            actionId: String,
            callback: (String) -> Unit
        )

        /**
         * navigateToPage sends no reply of its own either; the implementation receives the
         * callback and owns the answer.
         */
        @JavascriptInterface
        fun lowCodePageNavigation(navigationType: String,handle: String, actionId: String, callback: (String) -> Unit)
        /**
         * Reached through updateCartBadge with the new count.
         */
        fun updateCartCount(count: Int)
    }

    companion object {
        /**
         * Values saved with lifeTime "SHORT"; kept in memory only, so they are lost when the
         * process ends, and shared by all callers.
         */
        private val storedValues = JSONObject()
        /**
         * The single listener that every request uses; null until setListener is called.
         */
        private var listener: CartListener? = null

        /**
         * Unlike updateLineItem, quantity defaults to 1 when absent, and a JSON null quantity is
         * an error rather than "not given". Precondition: context must be an Activity, because it
         * is cast before addProductToCart; otherwise the cast throws, the outer catch prints it
         * and the caller gets no reply.
         */
        private fun addLineItemFromJson(addLineItemToCartDetails: String, context: Context, callback: (String, String) -> Unit) {
            try {
                val obj = JSONObject(addLineItemToCartDetails)
                val productId: String
                val variantId: String
                var quantity=1
                var customAttribute= JSONObject()
                val unitPrice: Float
                val lineItemType: String
                val actionId= if(obj.has("actionId")){obj.getString("actionId")}else{""}
                // getStringOrEmpty maps JSON null to "" and turns numbers into text, so
                // {"productId":123} gives "123".
                productId=if(obj.has("productId")){getStringOrEmpty(obj,"productId")}else ""

                    variantId=if(obj.has("variantId")){getStringOrEmpty(obj,"variantId")}else ""

                    try {
                        // {"quantity":null} makes getInt throw, so it is answered with the
                        // quantity error and an empty update type.
                        if(obj.has("quantity")){
                        quantity=obj.getInt("quantity")} }catch (e: Exception){callback(buildErrorJson(
                        R.string.error_1009, R.string.error_1009_msg, actionId,context),"");return
                    }
                    try {
                        // customAttributes must be a JSON object here; an empty string is an
                        // error, unlike in updateLineItem.
                        if(obj.has("customAttributes")){customAttribute=obj.getJSONObject("customAttributes")} }catch (e: Exception){callback(buildErrorJson(
                        R.string.error_1006, R.string.error_1006_msg, actionId,context),"");return
                    }
                    lineItemType=if(obj.has("lineItemType")){getStringOrEmpty(obj,"lineItemType")}
                    else{""}
                    unitPrice =
                        if(obj.has("unitPrice") && !obj.isNull("unitPrice")){
                        try{obj.getDouble("unitPrice").toFloat()}
                        catch (e: Exception){
                            callback(buildErrorJson(
                                R.string.error_1012, R.string.error_1012_msg, actionId,context),"")
                            return
                        }
                }else{0F}

                // From here the result arrives asynchronously through the product-load listener
                // inside addProductToCart.
                addProductToCart(productId, variantId, quantity, unitPrice, customAttribute,lineItemType,actionId, context,context as Activity,callback)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * lineItemHandle is the only required key; quantity is optional and decides between
         * removing the whole line item and lowering its count.
         */
        private fun removeLineItemFromJson(removeLineItemToCartDetails: String, context: Context, callback: (String) -> Unit) {
            try {
                val obj = JSONObject(removeLineItemToCartDetails)
                val lineItemHandle: String
                var quantity:Int?=null
                val actionId= if(obj.has("actionId")){obj.getString("actionId")}else{""}

                if(obj.has("lineItemHandle")){
                lineItemHandle=getStringOrEmpty(obj,"lineItemHandle")}else{
                    val errorCode = context.getString(R.string.error_1022)
                    val errorMessage = context.getString(R.string.error_1022_msg)+": lineItemHandle"
                    callback(buildErrorJsonWithMessage(errorCode, errorMessage, actionId))
                    return
                }
                try {
                    if(obj.has("quantity")){
                        quantity=obj.getInt("quantity")} }catch (e: Exception){callback(buildErrorJson(
                    R.string.error_1009, R.string.error_1009_msg, actionId,context));return
                }
                // An absent quantity becomes 0, which removeLineItemByHandle takes as "remove
                // every row with this handle".
                removeLineItemByHandle( lineItemHandle,quantity ?: 0,actionId, context,context as Activity,callback)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * Built with JSONObject, so quotes or backslashes inside the stored value are escaped in
         * the output.
         */
        private fun buildValueJson(value: String, actionId: String): String {
            val obj = JSONObject()
            obj.put("value", value)
            obj.put("actionId", actionId)
            return obj.toString()
        }

        /**
         * Returns the current user's own tag list, or a new empty list when nobody is signed in or
         * the lookup throws.
         */
        fun getCurrentUserTags(): List<String> {
            val tags: MutableList<String> = ArrayList<String>()
            try {
                val user = BaseUser.getCurrentUser()
                if (user != null) {
                    return user.tags
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return tags
        }

        /**
         * Callers check has() first because getString throws for a missing key; a JSON null or an
         * empty string both come back as "".
         */
        private fun getStringOrEmpty(jsonObject: JSONObject, key: String): String {
            val value: String
            if (!jsonObject.isNull(key)) {
                if(jsonObject.getString(key).isNotEmpty()){
                    value = jsonObject.getString(key)
                }
                else {
                    value = ""
                }
            } else {
                value = ""
            }
            return value
        }

        /**
         * Loads every row whose line_item_handle matches and changes each one in turn. quantity -1
         * changes only metadata; a value of 0 or below removes the row ("Delete"); a value from 1
         * to availableQuantity is saved with "Increment", "Decrement" or "" when unchanged; a
         * larger value answers the stock error and returns before saving. Example: stored 2,
         * available 5, request 4 gives "Increment" and saves 4; request 6 gives the error. The
         * reply goes to the callback and to the listener.
         */
        fun updateLineItemInCart(lineItemHandle: String, quantity: Int, unitPrice: Float, lineItemType: String,
                                 customAttributes:JSONObject,actionId: String,context: Context, callback: (String) -> Unit) {
            try {
                val responseToPublish: String
                // An empty handle cannot select a row, so it gets the same not-found error as a
                // handle with no rows.
                if(lineItemHandle.isNotEmpty()) {
                    var cartProduct = CartProduct()
                    var action = ""
                    // quotes are doubled so the handle stays inside the SQL string literal
                    val where = " WHERE line_item_handle='" + lineItemHandle.replace("'", "''") + "'"
                    val list: MutableList<CartProduct> =
                        CartRepository.getFromCart(appInstance.getDatabaseHelper().database, where)
                    if (list.size > 0) {
                        for (temp in list) {
                            cartProduct = temp
                            // The custom price is set on the in-memory row before the quantity
                            // checks; it only reaches the database on the branches that save, not
                            // on the stock-error or delete branches.
                            if (unitPrice > 0) { //customPrice
                                cartProduct.customPrice = true
                                cartProduct.sellingPrice = unitPrice
                            }
                                // -1 is the "no quantity given" value produced by updateLineItem.
                                if (quantity != -1) {
                                    if (quantity > 0) {
                                        if (quantity <= cartProduct.availableQuantity) {
                                            // When the new quantity equals the stored one, action
                                            // stays "", so the reply's updateType is empty even
                                            // though the row is saved.
                                            if (quantity < cartProduct.quantity) {
                                                action = "Decrement"
                                            } else if (quantity > cartProduct.quantity) {
                                                action = "Increment"
                                            }
                                            cartProduct.quantity = quantity

                                                // Order matters: the hidden products listed in the
                                                // row's old attributes are removed first, then the
                                                // new attributes are stored with their first hidden
                                                // entry cleaned, then hidden products from the new
                                                // attributes are added at the row's new quantity.
                                                if (customAttributes.length()!=0){
                                                    updateHiddenProductQuantities(
                                                        cartProduct.customAttributes,
                                                        cartProduct.quantity
                                                    )
                                                    cartProduct.customAttributes =
                                                        stripHiddenProductFields(customAttributes)
                                                    addHiddenProducts(
                                                        cartProduct.customAttributes, context,
                                                        cartProduct.quantity
                                                    )
                                                }

                                                if (lineItemType.isNotEmpty()){
                                                    cartProduct.extra_values = lineItemType
                                                    // A HIDDEN row is flagged so that getCartLineItems
                                                    // leaves it out of the line items sent in the app
                                                    // context.
                                                    if (lineItemType=="HIDDEN") {
                                                        cartProduct.hiddenProduct = true
                                                        cartProduct.customAttributes.put("vjr_hidden_product",true)
                                                    }
                                                    }
                                            CartRepository.saveProduct(cartProduct)
                                        } else {
                                            callback(
                                                buildErrorJson(
                                                    R.string.error_1003,
                                                    R.string.error_1003_msg, actionId, context
                                                )
                                            )
                                            return
                                        }
                                    } else {
                                        // Only the row is removed here; action "Delete" makes the
                                        // reply's lineItem come back as null because the row is no
                                        // longer in the cart.
                                        CartRepository.removeProduct(cartProduct)
                                        action = "Delete"
                                    }
                                } else {
                                    // No quantity provided - but still allow metadata updates like lineItemType / customAttributes

                                        if (customAttributes.length()!=0){
                                            // Same three-step replacement as the quantity branch,
                                            // using the row's unchanged quantity for the hidden
                                            // products.
                                            updateHiddenProductQuantities(
                                                cartProduct.customAttributes,
                                                cartProduct.quantity
                                            )
                                            cartProduct.customAttributes =
                                                stripHiddenProductFields(customAttributes)
                                            addHiddenProducts(
                                                cartProduct.customAttributes, context,
                                                cartProduct.quantity
                                            )
                                            action = "Update"
                                        }
                                        if(lineItemType.isNotEmpty()) {
                                            cartProduct.extra_values = lineItemType
                                            if (lineItemType=="HIDDEN") {
                                                cartProduct.hiddenProduct = true
                                                cartProduct.customAttributes.put("vjr_hidden_product",true)
                                            }
                                            action = "Update"
                                        }
                                        // Saved even when neither attributes nor type were given,
                                        // so a request with only a unitPrice still stores the
                                        // custom price, with updateType left as "".
                                        CartRepository.saveProduct(cartProduct)

                                }
                            }
                        // cartProduct is the last row the loop handled; buildUpdateJson looks that
                        // row up again in the freshly read cart to build the lineItem.
                        responseToPublish = buildUpdateJson(context, cartProduct, action, actionId)
                        callback(responseToPublish)
                        // The same reply is also forwarded to the listener, so the host screen
                        // sees every successful update.
                        listener?.addToCartResponse(responseToPublish)
                    } else {
                        // A handle that matches no row gets the not-found error.
                        callback(buildErrorJson(R.string.error_1011, R.string.error_1011_msg,actionId,context))
                    }
                }else{
                    callback(buildErrorJson(R.string.error_1011, R.string.error_1011_msg,actionId,context))
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * quantity 0 removes every row with the handle. A positive quantity lowers each matched
         * row by that amount, removing it once it reaches 0 or when the amount exceeds the stored
         * count: stored 3, remove 2 leaves 1; remove 3 or 5 removes the row. A negative quantity
         * changes nothing. Each change posts a screen reload to the main looper 100 ms later. A
         * non-empty handle always gets a success reply, built from the last matched row or from a
         * blank CartProduct when nothing matched.
         */
        fun removeLineItemByHandle( lineItemHandle: String, quantity:Int, actionId: String, context: Context,activity:Activity, callback: (String) -> Unit) {
            var cartProduct = CartProduct()
            try {
                if (lineItemHandle.isNotEmpty()) {
                    // quotes are doubled so the handle stays inside the SQL string literal
                    val where = " WHERE line_item_handle='" + lineItemHandle.replace("'", "''") + "'"
                    if (quantity==0) {
                        val list: MutableList<CartProduct> =
                            CartRepository.getFromCart(appInstance.getDatabaseHelper().database, where)
                        if (list.size > 0) {
                            for (temp in list) {
                                cartProduct = temp
                                CartRepository.removeProduct(cartProduct)
                                // One reload is posted per removed row, all with the same 100 ms
                                // delay.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    reloadCartScreenAfterDelay(context,activity)
                                }, 100)
                            }
                        }
                    }else{
                        val list: MutableList<CartProduct> =
                            CartRepository.getFromCart(appInstance.getDatabaseHelper().database, where)
                        if (list.size > 0) {
                            for (temp in list) {
                                if (quantity > 0) {
                                    cartProduct = temp

                                    if (quantity <= cartProduct.quantity) {
                                            cartProduct.quantity-=quantity
                                            if(cartProduct.quantity>0) {
                                                CartRepository.updateProduct(cartProduct)
                                            }else{
                                                CartRepository.removeProduct(cartProduct)
                                            }
                                        }
                                    else {
                                        CartRepository.removeProduct(cartProduct)
                                    }
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        reloadCartScreenAfterUpdate(context,activity)
                                    }, 100)
                                }
                            }
                        }

                    }
                    // The reply uses toLineItemJson on the in-memory row, so a removed row still
                    // appears with the quantity it had in memory.
                    callback(buildLineItemSuccessJson(context,toLineItemJson(cartProduct),actionId))
                } else {
                    callback(buildErrorJson(R.string.error_1011, R.string.error_1011_msg,actionId,context))
                }
            }catch (e:java.lang.Exception){
                e.printStackTrace()
            }
        }

        /**
         * Reloads the activity after a partial removal; same call as reloadCartScreenAfterDelay.
         */
        private fun reloadCartScreenAfterUpdate(context: Context, activity: Activity) {
            GeneralUtils.reloadActivity(context,activity)
        }

        /**
         * Reloads the activity after a full removal.
         */
        private fun reloadCartScreenAfterDelay(context: Context, activity: Activity) {
            GeneralUtils.reloadActivity(context,activity)
        }

        /**
         * Only the "Brand" attribute is carried into line-item payloads; with no Brand key the
         * result is an empty object.
         */
        private fun copyBrandAttribute(attributes: JSONObject): JSONObject {
            val result = JSONObject()

            try {
                if (attributes.has("Brand")) {
                    val brandValue = attributes.getString("Brand")
                    result.put("Brand", brandValue)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        /**
         * Returns the signed-in user's email, or "" when there is no user or the lookup throws.
         */
        private fun getCurrentUserEmail(): String {
            var currentUserEmail = ""
            try {
                val user: BaseUser? = BaseUser.getCurrentUser()
                if (user != null) {
                    currentUserEmail=user.email
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return currentUserEmail
        }

        /**
         * Returns the signed-in user's first name, or "" when there is no user or the lookup
         * throws.
         */
        fun getCurrentUserFirstName(): String {
            var currentUserFirstName = ""
            try {
                val user: BaseUser? = BaseUser.getCurrentUser()
                if (user != null) {
                    currentUserFirstName=user.firstName
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return currentUserFirstName
        }

        /**
         * Returns the signed-in user's id, or "" when there is no user or the lookup throws.
         */
        fun getCurrentUserId(): String {
            var currentUserId = ""
            try {
                val user: BaseUser? = BaseUser.getCurrentUser()
                if (user != null) {
                    currentUserId=user.id
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return currentUserId
        }

        /**
         * Returns the signed-in user's last name, or "" when there is no user or the lookup
         * throws.
         */
        fun getCurrentUserLastName(): String {
            var currentUserLastName = ""
            try {
                val user: BaseUser? = BaseUser.getCurrentUser()
                if (user != null) {
                    currentUserLastName=user.lastName
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return currentUserLastName
        }

        /**
         * Passes the count to the listener; with no listener the badge is not updated.
         */
        fun updateCartBadge(updatedCartCount:Int){
            listener?.updateCartCount(updatedCartCount)
        }

        /**
         * Reads the country chosen during onboarding; "" when none was saved, which
         * buildCartConfig turns into a null region.
         */
        fun getSelectedCountryCode(): String {
            return OnboardingPreferences.getString("ONBOARDING_PAGE_SELECTED_COUNTRY_CODE", "").toString()
        }

        /**
         * Precondition: context must be an Activity, because DeepLinkRouter is given it both as an
         * Activity and as a Context; otherwise the cast throws and is only printed.
         */
        fun openDeepLink(sourceType: String, url: String, context: Context) {
            try {
                val deepLinkMapping = DeepLinkMapping()
                deepLinkMapping.type = sourceType
                deepLinkMapping.value = url
                DeepLinkRouter.route(context as Activity, context, deepLinkMapping, sourceType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Maps the request type to a route: HOME goes to "url" with an empty value, PDP to
         * "product" with the handle, COLLECTION to "category" with the handle, and CART to "page"
         * with "cart". An empty type answers the missing-type error. An unknown type keeps an
         * empty route type, is still routed and still answered with success.
         */
        fun handleNavigation(navigationType:String, handle:String,  context: Context, source:String, actionId: String, callback: (String) -> Unit) {
            try {
                var parsedHandle = ""
                var nativeNavigationType = ""
                var navigationHandle = ""
                if(navigationType.isNotEmpty()) {
                    //native handles
                    when (navigationType) {
                        "HOME" -> {
                            nativeNavigationType = "url"
                            navigationHandle = ""
                        }

                        "PDP" -> {
                            // "null" is the text navigateToPage puts in place of an empty handle;
                            // product and collection pages cannot open without one.
                            if (handle == "null") {
                                callback(buildErrorJson(R.string.error_1007, R.string.error_1007_msg, actionId,context))
                                return
                            }
                            parsedHandle=handle
                            nativeNavigationType = "product"
                            navigationHandle = parsedHandle
                        }

                        "COLLECTION" -> {
                            if (handle == "null") {
                                callback(buildErrorJson(R.string.error_1007, R.string.error_1007_msg, actionId,context))
                                return
                            }
                            parsedHandle = handle
                            navigationHandle = parsedHandle
                            nativeNavigationType = "category"
                        }

                        "CART" -> {
                            nativeNavigationType = "page"
                            navigationHandle = "cart"
                        }
                    }
                    //for the handles with handle value
                    var navigationResponseJson = ""
                    // Either branch writes "handle":"null" when the handle is "null", because
                    // buildSuccessJson puts a null handle between quotes as the text null. The
                    // reply is built before navigating, so its app context is the state before the
                    // page changes.
                    if(handle == "null"){ navigationResponseJson=buildSuccessJson(context, 200,null, actionId)}else{
                        navigationResponseJson=buildSuccessJson(context, 200,handle, actionId)
                    }
                    //incase of navigation success
                    if (nativeNavigationType!="product"){
                    // Inside HomeActivity, HOME and CART switch fragments through the listener
                    // instead of starting a new route; without a listener nothing happens but
                    // success is still sent.
                    if (navigationType == "HOME" && context is HomeActivity) {
                        listener?.loadHomeFragment()
                    } else if (navigationType == "CART" && context is HomeActivity) {
                        listener?.loadCartFragment()
                    } else {
                        val deepLinkMapping = DeepLinkMapping()
                        deepLinkMapping.type = nativeNavigationType
                        deepLinkMapping.value = navigationHandle
                        deepLinkMapping.name = ""
                        DeepLinkRouter.route(context as Activity, context, deepLinkMapping, source)
                    }
                    }
                    else{
                        // Products open through DeepLinkRouter.openProduct with the handle and
                        // source rather than through a DeepLinkMapping.
                        DeepLinkRouter.openProduct(context, navigationHandle, source, "")
                    }
                    callback(navigationResponseJson)

                }else{
                    callback(buildErrorJson(R.string.error_1010, R.string.error_1010_msg, actionId,context))
                }
            }
            catch (e: Exception){
                e.printStackTrace()
        }
        }

        /**
         * Removes from the cart one hidden row for each entry of the "vjr_hidden_products" array.
         * Each entry must have option_value, product_id, option_string and price; a missing key
         * throws, is printed, and stops the loop at that entry. Without the array, nothing
         * happens.
         */
        fun updateHiddenProductQuantities(jsonObject: JSONObject, quantity: Int) {
            try {
                if (jsonObject.has("vjr_hidden_products")) {
                    val hiddenJSONArray  = jsonObject.getJSONArray("vjr_hidden_products")
                    // 0..(length - 1) is an empty range when the array is empty, so no rows are
                    // touched.
                    for (i in 0.. (hiddenJSONArray.length() - 1)){

                        val cartProduct = CartProduct()
                        cartProduct.name="Hidden Product - "+hiddenJSONArray.getJSONObject(i).getString("option_value")
                        cartProduct.productID=hiddenJSONArray.getJSONObject(i).getString("product_id")
                        cartProduct.optionString=hiddenJSONArray.getJSONObject(i).getString("option_string")
                        cartProduct.optionTitle=hiddenJSONArray.getJSONObject(i).getString("option_value")
                        cartProduct.sellingPrice = hiddenJSONArray.getJSONObject(i).getDouble("price").toFloat()
                        cartProduct.maxQuantity=999
                        cartProduct.quantity = quantity
                        cartProduct.hiddenProduct = true
                        cartProduct.customAttributes.put("vjr_hidden_product",true)
                        CartRepository.removeProduct(cartProduct)
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Adds or updates one hidden row for each "vjr_hidden_products" entry, at the parent's
         * quantity, with retail and selling price both set from the entry's price. These rows are
         * left out of line items but still counted in buildCartSummary: parent quantity 3 and
         * entry price 2.5 add 7.5 to both totals.
         */
        fun addHiddenProducts(jsonObject: JSONObject, context: Context, quantity: Int) {
            try {
                if (jsonObject.has("vjr_hidden_products")) {
                    val hiddenJSONArray  = jsonObject.getJSONArray("vjr_hidden_products")
                    for (i in 0.. (hiddenJSONArray.length() - 1)){

                        val cartProduct = CartProduct()
                        cartProduct.name="Hidden Product - "+hiddenJSONArray.getJSONObject(i).getString("option_value")
                        cartProduct.productID=hiddenJSONArray.getJSONObject(i).getString("product_id")
                        cartProduct.optionString=hiddenJSONArray.getJSONObject(i).getString("option_string")
                        cartProduct.optionTitle=hiddenJSONArray.getJSONObject(i).getString("option_value")
                        cartProduct.sellingPrice = hiddenJSONArray.getJSONObject(i).getDouble("price").toFloat()
                        cartProduct.retailPrice = hiddenJSONArray.getJSONObject(i).getDouble("price").toFloat()
                        cartProduct.availableQuantity=999
                        cartProduct.quantity = quantity
                        cartProduct.hiddenProduct = true
                        cartProduct.customAttributes.put("vjr_hidden_product",true)

                        // A hidden row already in the cart only has its quantity reset to the
                        // parent's, so repeated adds do not pile up.
                        if (CartRepository.isInCart(cartProduct)) {
                            cartProduct.quantity = quantity
                            CartRepository.updateProduct(cartProduct)
                        } else {
                            CartRepository.addProduct(cartProduct,appInstance.getDatabaseHelper().database, context)
                        }
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Changes the given object in place and returns that same object. Only the first array
         * entry loses "hidden_product_id" and "parent_option_name"; an empty array makes
         * getJSONObject(0) throw, which is printed, and the object is returned unchanged.
         */
        fun stripHiddenProductFields(jsonObject: JSONObject): JSONObject {
            try {
                if (jsonObject.has("vjr_hidden_products")) {

                    if (jsonObject.getJSONArray("vjr_hidden_products").getJSONObject(0).has("hidden_product_id")){
                        jsonObject.getJSONArray("vjr_hidden_products").getJSONObject(0).remove("hidden_product_id")
                    }
                    if (jsonObject.getJSONArray("vjr_hidden_products").getJSONObject(0).has("parent_option_name")){
                        jsonObject.getJSONArray("vjr_hidden_products").getJSONObject(0).remove("parent_option_name")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            return jsonObject
        }

        /**
         * Draws each character independently from 62 letters and digits using Kotlin's default
         * Random; length 0 or below gives "".
         */
        fun randomAlphanumeric(length: Int): String {
            val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
            return (1..length)
                .map { chars.random() }
                .joinToString("")
        }

        /**
         * Pushes the current app context into each cart page webview registered in AppSettings;
         * the context JSON is rebuilt, and the cart read again, for every webview.
         */
        fun refreshCartWebViews(context: Context) {
            try {
                val webViews = AppSettings.cartPageWebViews
                for (webView in webViews) {
                    webView.updateAppContext(buildAppContextJson(context))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Throws JSONException when the text is not a JSON object, so the caller must handle that.
         * Both key and actionId must be non-empty or the reply is the invalid-value error; a
         * missing key answers the missing-field error ending in ": key".
         */
        @Throws(JSONException::class)
        fun getStoredValueAction(context: Context, getValueObj: String): String {
            val obj = JSONObject(getValueObj)
            var actionId = ""
            if (obj.has("actionId")) {
                val value: String? = obj.getString("actionId")
                if (value != null) {
                    actionId = value
                }
            }
            if (obj.has("key")) {
                val key = getStringOrEmpty(obj, "key")
                if (key.isNotEmpty() && actionId.isNotEmpty()) {
                    return getStoredValue(context, key, actionId)
                }
                return buildErrorJson(R.string.error_1023, R.string.error_1023_msg, actionId, context)
            }
            val errorCode = context.getString(R.string.error_1022)
            return buildErrorJsonWithMessage(errorCode, context.getString(R.string.error_1022_msg) + ": key", actionId)
        }

        /**
         * Checks key, value and lifeTime in that order and reports the first missing one by name:
         * {"key":"k","value":"v","actionId":"a"} answers the missing-field error ending in ":
         * lifeTime". An empty value is allowed; empty key, lifeTime or actionId gives the
         * invalid-value error.
         */
        @Throws(JSONException::class)
        fun setStoredValueAction(context: Context, setValueObj: String): String {
            val obj = JSONObject(setValueObj)
            var actionId = ""
            if (obj.has("actionId")) {
                val value: String? = obj.getString("actionId")
                if (value != null) {
                    actionId = value
                }
            }
            if (obj.has("key")) {
                val key = getStringOrEmpty(obj, "key")
                if (obj.has("value")) {
                    val value = getStringOrEmpty(obj, "value")
                    if (obj.has("lifeTime")) {
                        val lifeTime = getStringOrEmpty(obj, "lifeTime")
                        if (key.isNotEmpty() && lifeTime.isNotEmpty() && actionId.isNotEmpty()) {
                            return setStoredValue(context, key, value, lifeTime, actionId)
                        }
                        return buildErrorJson(R.string.error_1023, R.string.error_1023_msg, actionId, context)
                    }
                    val errorCode = context.getString(R.string.error_1022)
                    return buildErrorJsonWithMessage(errorCode, context.getString(R.string.error_1022_msg) + ": lifeTime", actionId)
                }
                val errorCode = context.getString(R.string.error_1022)
                return buildErrorJsonWithMessage(errorCode, context.getString(R.string.error_1022_msg) + ": value", actionId)
            }
            val errorCode = context.getString(R.string.error_1022)
            return buildErrorJsonWithMessage(errorCode, context.getString(R.string.error_1022_msg) + ": key", actionId)
        }

        /**
         * Checks codeBlockId, contentType, contentData and visibility in that order and reports
         * the first missing one by name. visibility must read as a boolean, and the three strings
         * must be non-empty, or the invalid-value error is sent. A valid request goes to the
         * listener, which owns the reply; with no listener no reply is sent.
         */
        @Throws(JSONException::class)
        fun setWebViewContentFromJson(webViewContentDetails: String, context: Context, callback: (String) -> Unit) {
            val obj = JSONObject(webViewContentDetails)
            var actionId = ""
            if (obj.has("actionId")) {
                val value: String? = obj.getString("actionId")
                if (value != null) {
                    actionId = value
                }
            }
            if (obj.has("codeBlockId")) {
                val codeBlockId = getStringOrEmpty(obj, "codeBlockId")
                if (obj.has("contentType")) {
                    val contentType = getStringOrEmpty(obj, "contentType")
                    if (obj.has("contentData")) {
                        val contentData = getStringOrEmpty(obj, "contentData")
                        val visibility: Boolean
                        try {
                            if (!obj.has("visibility")) {
                                val errorCode = context.getString(R.string.error_1022)
                                callback(buildErrorJsonWithMessage(errorCode,
                                    context.getString(R.string.error_1022_msg) + ": visibility", actionId))
                                return
                            }
                            visibility = obj.getBoolean("visibility")
                        } catch (e: Exception) {
                            callback(buildErrorJson(R.string.error_1023, R.string.error_1023_msg, actionId, context))
                            return
                        }
                        if (codeBlockId.isNotEmpty() && contentData.isNotEmpty() && contentType.isNotEmpty()) {
                            listener?.setWebViewContent(codeBlockId, contentType, contentData, visibility, actionId, callback)
                        } else {
                            callback(buildErrorJson(R.string.error_1023, R.string.error_1023_msg, actionId, context))
                        }
                        return
                    }
                    val errorCode = context.getString(R.string.error_1022)
                    callback(buildErrorJsonWithMessage(errorCode,
                        context.getString(R.string.error_1022_msg) + ": contentData", actionId))
                    return
                }
                val errorCode = context.getString(R.string.error_1022)
                callback(buildErrorJsonWithMessage(errorCode,
                    context.getString(R.string.error_1022_msg) + ": contentType", actionId))
                return
            }
            val errorCode = context.getString(R.string.error_1022)
            callback(buildErrorJsonWithMessage(errorCode,
                context.getString(R.string.error_1022_msg) + ": codeBlockId", actionId))
        }

        /**
         * "SHORT" keeps the value in memory and deletes any saved preference with that key; any
         * other lifeTime saves it to the default SharedPreferences and deletes the in-memory copy,
         * so each key lives in only one store at a time.
         */
        private fun setStoredValue(context: Context, key: String, value: String, lifeTime: String, actionId: String):String {
            if(lifeTime == "SHORT"){
                removePreference(context,key)
                putStoredValue(key, value)
            }else{
                removeStoredValue(key)
                putPreference(context, key, value)
            }
            return buildSuccessJson(context,200, "",actionId)
        }

        /**
         * Looks in memory first, then in SharedPreferences; a key found in neither gets the
         * not-found error instead of a value.
         */
        private fun getStoredValue(context: Context, key: String,actionId: String): String {
            var interfaceValue : String = ""
            if(getStoredJsonValue(key) != null){
                interfaceValue = buildValueJson(getStoredJsonValue(key)!!,actionId)
            }else if(getPreference(context,key) != null){
                interfaceValue = buildValueJson(getPreference(context,key)!!,actionId)
            }else{
                interfaceValue=buildErrorJson(R.string.error_1021, R.string.error_1021_msg, actionId,context )
            }
            return interfaceValue
        }

        private fun putStoredValue(key:String,value:String) {
            storedValues.put(key, value)
        }

        /**
         * Returns null rather than "" for a missing key, so getStoredValue can tell a missing key
         * from a stored empty string.
         */
        private fun getPreference(context: Context, key:String): String? {
            val storedSharedPreferences=PreferenceManager.getDefaultSharedPreferences(context)
            return if (storedSharedPreferences != null && storedSharedPreferences.contains(key)) {
                storedSharedPreferences.getString(key,"")
            }else{
                null
            }
        }

        /**
         * Values are stored as strings, so toString() returns them as they were put.
         */
        private fun getStoredJsonValue(key: String): String? {
            return if (storedValues.has(key)){
                (storedValues.get(key).toString())
            }
            else{
                null
            }

        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a read right after this already sees the value.
         */
        private fun putPreference(context: Context, key: String, value: String) {
            val storedSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            if (storedSharedPreferences != null) {
                val editor: SharedPreferences.Editor? = storedSharedPreferences.edit()
                if (editor != null) {
                    editor.putString(key, value)
                    editor.apply()
                }
            }
        }

        /**
         * Removes the key only if it is present; apply() writes in the background.
         */
        private fun removePreference(context: Context, key: String) {
            val storedSharedPreferences=PreferenceManager.getDefaultSharedPreferences(context)
           if (storedSharedPreferences != null && storedSharedPreferences.contains(key))
            storedSharedPreferences.edit().remove(key).apply()
        }

        /**
         * Removes the key from the in-memory map; a missing key is ignored.
         */
        private fun removeStoredValue(key: String) {
            if (storedValues.has(key)) {
                storedValues.remove(key)
            }
        }

        /**
         * Returns the text after the last '/': "/products/shirt" gives "shirt", "/collections/"
         * gives "", a path with no slash comes back whole because lastIndexOf gives -1, and a null
         * path gives null.
         */
        fun getLastPathSegment(uri: Uri): String? {
            try {
                val path= uri.path
                return path?.substring(path.lastIndexOf('/') + 1)
            }catch (e:Exception){
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Opens the dialer with the given URI, such as a tel: link, without placing the call; it
         * returns true even when starting the activity throws.
         */
        fun dialPhone(url: String, context: Context): Boolean {
            try {
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse(url)
                context.startActivity(callIntent)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

        /**
         * Joins four parts into one object with keys customer, appConfig, cartLineItems and
         * appColors. Gson is set to serializeNulls, so a null customer or unset fields show up as
         * explicit nulls. The cart summary is inserted through its toString(), so that text must
         * already be JSON.
         */
        fun buildAppContextJson(context: Context): String {
            val gson = GsonBuilder().serializeNulls().create()
            val appContext = buildCartPayload(context)
            return (("{\"customer\":" + gson.toJson(appContext.customer) + ",\"appConfig\":"
                    + gson.toJson(appContext.appConfig) + ",\"cartLineItems\":" + appContext.cartLineItems.toString()
                    + ",\"appColors\":") + gson.toJson(appContext.app_colors) + "}")
        }

        /**
         * Argument order follows the AppContext constructor: customer, config, cart summary,
         * colors.
         */
        private fun buildCartPayload(context: Context): AppContext {
            return AppContext(
                buildCustomer(),
                buildCartConfig(),
                buildCartSummary(context),
                buildAppColors())
        }

        /**
         * actionId and handle are placed between quotes as they are, and a null handle becomes the
         * text null in quotes. httpResponseCode goes in as a bare number, and the app context is
         * rebuilt from the database on every call.
         */
        fun buildSuccessJson(context: Context, httpResponseCode: Int, handle:String?, actionId:String): String {
            return "{\"error\":null," + "\"status\":\"success\"" + ","+ "\"appContext\":" + buildAppContextJson(context) +  "," + "\"actionId\":"+ "\"" +actionId+"\""+
                    "," + "\"handle\":" + "\"" + handle +"\""+
                    "," + "\"httpResponseCode\":" + httpResponseCode + "}"
        }

        /**
         * lineItem is inserted raw, so it must already be JSON text; the "null" from
         * findLineItemJson yields "lineItem":null.
         */
        fun buildLineItemSuccessJson(context: Context, lineItem:String, actionId:String): String {
            return "{\"error\":null," + "\"appContext\":" + buildAppContextJson(context) + "," + "\"lineItem\":" + lineItem+"," + "\"actionId\":"+ "\"" +actionId+ "\"}"
        }

        /**
         * The error code string resource is placed unquoted, so it reads as a JSON number only
         * when that resource is numeric text; the message goes between quotes.
         */
        fun buildErrorJson(statusCode: Int, statusMessage: Int, actionId: String, context: Context): String {
            return (("{\"error\":{\"code\":" + context.getString(statusCode) + ",\"message\":\"" + context.getString(
                statusMessage
            )
                    + "\"},"+ "\"actionId\":" +"\""+actionId+"\""+ "}"
            ))
        }

        /**
         * Same layout as buildErrorJson, but with the code and message supplied as text, which
         * lets callers add a field name to the message.
         */
        fun buildErrorJsonWithMessage(code: String, msg: String, actionId: String): String {
            return (("{\"error\":{\"code\":" +code  + ",\"message\":\"" + msg
                    + "\"},"+ "\"actionId\":" +"\""+actionId+"\""+ "}"
                    ))
        }

        /**
         * updateType is the action computed in updateLineItemInCart: "Increment", "Decrement",
         * "Delete", "Update" or "".
         */
        private fun buildUpdateJson(context: Context, product: CartProduct, updateType: String, actionId: String): String {
            return ("{\"error\":null," + "\"updateType\":" + "\"" + updateType + "\"," + "\"appContext\":" + buildAppContextJson(context) + "," +
                    "\"lineItem\":" + findLineItemJson(product,context) +","+ "\"actionId\":"+ "\"" +actionId+ "\"}")
        }

        /**
         * Returns the first non-hidden cart line item with the same product id and decoded variant
         * id. Hidden rows are never in getCartLineItems, so they always give the text "null", as
         * do a missing row or an exception.
         */
        fun findLineItemJson(product: CartProduct, context: Context): String {
            try {
                val lineItemFound =
                    getCartLineItems(context).firstOrNull{ product.productID == it.productId &&
                            GeneralUtils.decodeVariantId(product.optionString) == it.variantId }
                if (lineItemFound != null){
                   return lineItemFound.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "null"
        }

        /**
         * Builds the payload from the given object instead of the database. A null lineItemHandle
         * makes !! throw; the catch prints it and every later field keeps its default.
         */
        fun toLineItemJson(product : CartProduct): String {
            val lineItemPayload=LineItem()
            try{
                lineItemPayload.lineItemHandle= product.lineItemHandle!!
                lineItemPayload.productId=product.productID
                lineItemPayload.quantity=product.quantity
                lineItemPayload.unitPrice=formatPrice(product.sellingPrice)
                if (product.optionString != null) {
                    lineItemPayload.variantId=GeneralUtils.decodeVariantId(product.optionString)
                }
                // Example: quantity 3 at 2.5 gives 7.5, then formatPrice applies the store's
                // decimal places.
                lineItemPayload.totalPrice = formatPrice(product.quantity*product.sellingPrice)
                if (product.customAttributes!=null){
                    lineItemPayload.customAttributes=copyBrandAttribute(product.customAttributes)
                }
                // An empty or null extra_values is reported as "REGULAR".
                lineItemPayload.lineItemType=if (product.extra_values.isNullOrEmpty()){"REGULAR"}else{product.extra_values}
            }catch (e:Exception){
                e.printStackTrace()
            }
            return lineItemPayload.toString()
        }

        /**
         * Reads every cart row and keeps the non-hidden ones as line items. A row with a null
         * lineItemHandle throws at !!, which ends the loop, so only the rows gathered before it
         * are returned.
         */
        fun getCartLineItems(context: Context): MutableList<LineItem> {
            val cartLineItems = mutableListOf<LineItem>()
            try {
                val cartProducts = getCartProducts(context)
                if (cartProducts.isNotEmpty()) {
                    for (cartProduct in cartProducts) {
                        val lineItem = LineItem()

                        lineItem.lineItemHandle = cartProduct.lineItemHandle!!
                        lineItem.productId = cartProduct.productID

                        lineItem.quantity = cartProduct.quantity
                        lineItem.unitPrice = formatPrice(cartProduct.sellingPrice)
                        lineItem.variantId = GeneralUtils.decodeVariantId(cartProduct.optionString)

                        lineItem.totalPrice = formatPrice(cartProduct.quantity * cartProduct.sellingPrice)
                        if (cartProduct.customAttributes != null) {
                            lineItem.customAttributes = copyBrandAttribute(cartProduct.customAttributes)
                        }
                        lineItem.lineItemType=if (cartProduct.extra_values.isNullOrEmpty()){"REGULAR"}else{cartProduct.extra_values}

                        if (!cartProduct.hiddenProduct) {
                            cartLineItems.add(lineItem)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return cartLineItems
        }

        /**
         * Returns null when nobody is signed in; otherwise empty profile strings become null so
         * they serialize as JSON nulls.
         */
        fun buildCustomer(): Customer? {
            val customer = Customer()
            try {
                val user: BaseUser? = BaseUser.getCurrentUser()
                if (user == null) {
                    return null
                }
                customer.apply {
                    this.id = getCurrentUserId().ifEmpty { null }
                    this.email = getCurrentUserEmail().ifEmpty { null }
                    this.firstName = getCurrentUserFirstName().ifEmpty { null }
                    this.lastName = getCurrentUserLastName().ifEmpty { null }
                    this.customerTags = getCurrentUserTags()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return customer
        }

        /**
         * Without a "product_image" block the aspect ratio stays 0 and fill stays false. The apply
         * block sets id first, so an APP_ID that is not an integer throws there and leaves
         * currency, language and region unset.
         */
        private fun buildCartConfig(): AppConfig {
            val appConfig = AppConfig()

            var product_image_aspect_ratio = 0f
            var product_image_aspect_fill = false

            try {
                if (AppSettings.addonConfigJson.has("product_image")) {
                    product_image_aspect_ratio = AppSettings.addonConfigJson.getJSONObject("product_image")
                        .getDouble("aspect_ratio").toFloat()
                    product_image_aspect_fill = AppSettings.addonConfigJson.getJSONObject("product_image")
                        .getBoolean("aspect_fill")
                }

                appConfig.apply {
                    id = StoreConfig.APP_ID.toInt()

                    currency = AppSettings.isoCurrencyCode.ifEmpty { null }
                    language = LocaleStrings.currentLanguage().ifEmpty { null }
                    productImageAspectFill = product_image_aspect_fill
                    productImageAspectRatio = product_image_aspect_ratio
                    region = getSelectedCountryCode().ifEmpty { null }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return appConfig
        }

        /**
         * Sums over every cart row, hidden rows included: cartTotal uses retail price,
         * totalAfterSavings uses selling price, and savings is their difference. Example: one row
         * with retail 10, selling 8 and quantity 2 gives 20, 16 and 4. A custom price above retail
         * makes savings negative.
         */
        fun buildCartSummary(context: Context): CartSummary {
            val cartSummary = CartSummary()

            try {
                val cartProducts: List<CartProduct> = getCartProducts(context)
                var cartTotal = 0f // actual total
                var totalAfterSavings = 0f
                if (cartProducts.isNotEmpty()) {
                    for (product in cartProducts) {
                        cartTotal += product.retailPrice * product.quantity
                        totalAfterSavings += product.sellingPrice * product.quantity
                    }
                }
                cartSummary.cartTotal = formatPrice(cartTotal)
                cartSummary.cartSavings = formatPrice(cartTotal - totalAfterSavings)
                cartSummary.totalAfterSavings = formatPrice(totalAfterSavings)
                cartSummary.lineItems = getCartLineItems(context)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return cartSummary
        }

        /**
         * Opens a new CartDatabaseHelper for each call and reads all rows with an empty WHERE
         * clause; on an exception the empty list is returned.
         */
        fun getCartProducts(context: Context): MutableList<CartProduct> {
            var cartProducts: MutableList<CartProduct> = mutableListOf()
            try {
                cartProducts = CartRepository.getFromCart(
                    CartDatabaseHelper(context), ""
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return cartProducts
        }

        /**
         * Copies each color key that exists and leaves the rest null; with no "colors" block a
         * default AppColors is returned.
         */
        fun buildAppColors(): AppColors {
            val appColors = AppColors()
            try {
                if (AppSettings.rootJson.has("colors")) {
                    val colors = AppSettings.rootJson.getJSONObject("colors")
                    appColors.accent = if (colors.has("accent_color")) colors.getString("accent_color") else null
                    appColors.badge = if (colors.has("badge_color")) colors.getString("badge_color") else null
                    appColors.badge_text =
                        if (colors.has("badge_text_color")) colors.getString("badge_text_color") else null
                    appColors.buy_button =
                        if (colors.has("buy_button_color")) colors.getString("buy_button_color") else null
                    appColors.option_value =
                        if (colors.has("option_value_color")) colors.getString("option_value_color") else null
                    appColors.primary = if (colors.has("primary_color")) colors.getString("primary_color") else null
                    appColors.primary_dark =
                        if (colors.has("primary_color_dark")) colors.getString("primary_color_dark") else null
                    appColors.share_button =
                        if (colors.has("share_button_color")) colors.getString("share_button_color") else null
                    appColors.sub_collection =
                        if (colors.has("sub_collection_color")) colors.getString("sub_collection_color") else null
                    appColors.toolbar = if (colors.has("toolbar_color")) colors.getString("toolbar_color") else null
                    appColors.toolbar_content =
                        if (colors.has("toolbar_content_color")) colors.getString("toolbar_content_color") else null
                } else {
                    return AppColors()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return appColors
        }

        /**
         * Rounds to at most three decimals, or to exactly the store's currency decimal places when
         * those are not -1. The pattern has no grouping separator, so 1234.5 formats as "1234.5"
         * with no comma. With 2 places, 7.5 becomes "7.50" and then 7.5f. The result is parsed
         * back into a Float, so trailing zeros are lost again.
         */
        private fun formatPrice(price: Float): Float {
            var formattedPrice: String
            try {
                // fixed symbols so the formatted text can be parsed back as a float in every locale
                val format = DecimalFormat("##.###", DecimalFormatSymbols(Locale.US))
                if (AppSettings.currencyDecimalPlaces != -1) {
                    format.maximumFractionDigits = AppSettings.currencyDecimalPlaces
                    format.minimumFractionDigits = AppSettings.currencyDecimalPlaces
                }
                formattedPrice = format.format(price.toDouble())
            } catch (e: Exception) {
                e.printStackTrace()
                formattedPrice = ""
            }

            return formattedPrice.toFloat()
        }

        /**
         * When the app is not ready, a restart check is posted and the not-ready error sent; an
         * empty productId gets the product error. Otherwise a custom-widget refresh is posted and
         * the product loads asynchronously, so the callback runs later from the load listener with
         * the reply and "NewItem", "Increment", "Decrement" or "" as the update type.
         */
        fun addProductToCart(productId:String, variantId:String, quantity:Int, unitPrice:Float,customAttribute:JSONObject, lineItemType: String, actionId: String,context: Context, activity: Activity, callback: (String, String) -> Unit){
            var addToCartJson: String? = null
            var isUpdateType = ""
            var isVariantAvailable = false
            var isQuantityAvailable = true
            try {
                if (!appInstance.isReady()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        refreshActivity(activity)
                    }, 100)
                    callback(buildErrorJson(R.string.error_1002, R.string.error_1002_msg, actionId,context),"")
                }
                else if (productId.isNotEmpty()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        refreshCustomWidget(context)
                    }, 100)
                            val addProductListener: ProductLoadListener<CartProduct> =
                            object : ProductLoadListener<CartProduct> {
                                override fun onProductLoaded(
                                    cartProduct: CartProduct
                                ) {

                                    // A product with more than one variant needs a variantId equal
                                    // to one of its decoded variant ids; the match copies that
                                    // variant's id, title, prices, sku and stock into the product.
                                    // A single-variant product ignores variantId. No match ends
                                    // with the variant error.
                                    if (cartProduct.variants.size > 1) {
                                        if (!variantId.isEmpty()) {
                                            for (i in 0..<cartProduct.variants.size) {
                                                val tempVariantId: String =
                                                    GeneralUtils.decodeVariantId(cartProduct.variants[i].variantId)
                                                if (variantId == tempVariantId) {
                                                    cartProduct.optionString =
                                                        cartProduct.variants[i].variantId
                                                    cartProduct.optionTitle =
                                                        cartProduct.variants[i].variantTitle
                                                    cartProduct.sellingPrice =
                                                        cartProduct.variants[i].sellingPrice
                                                    cartProduct.retailPrice =
                                                        cartProduct.variants[i].retailPrice
                                                    cartProduct.sku = cartProduct.variants[i].sku
                                                    cartProduct.availableQuantity =
                                                        cartProduct.variants[i].availableQuantity
                                                    isVariantAvailable = true
                                                    break
                                                }
                                            }
                                        } else {
                                            isVariantAvailable = false
                                        }
                                    } else {
                                        isVariantAvailable = true
                                    }

                                    // A quantity of 0 or below marks the request invalid and is
                                    // answered with the quantity error.
                                    if (quantity > 0) {
                                        cartProduct.quantity = quantity
                                    } else {
                                        isQuantityAvailable = false
                                    }

                                    // A unitPrice above 0 replaces the variant's selling price and
                                    // marks the row as custom-priced; the retail price is kept for
                                    // the savings sum.
                                    if(unitPrice > 0) {
                                        //customPrice
                                        cartProduct.customPrice=true
                                        cartProduct.sellingPrice=unitPrice
                                    }

                                    try {

                                        if(customAttribute.length()!=0) {
                                            cartProduct.customAttributes = stripHiddenProductFields(customAttribute)
                                        }
                                            // extra_values takes lineItemType even when it is
                                            // empty, and getCartLineItems then reports it as
                                            // "REGULAR".
                                            cartProduct.extra_values=lineItemType
                                        if (lineItemType=="HIDDEN" ){
                                            cartProduct.hiddenProduct = true
                                            cartProduct.customAttributes.put("vjr_hidden_product",true)
                                        }
                                    }catch (e: JSONException){
                                        e.printStackTrace()
                                    }

                                    if (isVariantAvailable && isQuantityAvailable) {
                                        // First checks the requested quantity on its own against
                                        // stock, before any existing cart count is added.
                                        if (cartProduct.quantity > cartProduct.availableQuantity) {
                                            CustomWidgetHelper.hideLoader()
                                            GeneralUtils.showToast(
                                                context,
                                                LocaleStrings.localize(
                                                    Messages.getLocale(),
                                                    context.getString(R.string.toast_product_quantity_limit_reached)
                                                )
                                            )
                                            callback(buildErrorJson(
                                                R.string.error_1003,
                                                R.string.error_1003_msg, actionId, context),""
                                            )
                                        } else if (CartRepository.isInCart(cartProduct)) {
                                            val currentCartCount: Int =
                                                CartRepository.getCartCount(cartProduct, appInstance.getDatabaseHelper().database)
                                            var updatedQuantity=0
                                           var isTotalErrorAvail=false

                                            // READONLY replaces the cart count, while other types
                                            // add to it. Example with 2 in the cart: READONLY
                                            // asking for 3 saves 3 as "Increment", READONLY asking
                                            // for 2 saves 2 as "Decrement" because the check is
                                            // >=, and a regular request for 3 saves 5 as
                                            // "Increment".
                                            if (lineItemType=="READONLY") {updatedQuantity=quantity

                                                isUpdateType = "Increment"
                                                if (currentCartCount >= updatedQuantity) {
                                                    isUpdateType = "Decrement"
                                                }
                                            }
                                            else{
                                                updatedQuantity=currentCartCount + quantity
                                                isUpdateType = "Increment"
                                            }

                                            // The new total must also fit in stock; 4 in the cart
                                            // plus 2 with 5 available is rejected.
                                            if (updatedQuantity > cartProduct.availableQuantity) {
                                                isTotalErrorAvail = true
                                            }

                                            if (isTotalErrorAvail) {
                                                CustomWidgetHelper.hideLoader()
                                                GeneralUtils.showToast(
                                                    context,
                                                    LocaleStrings.localize(
                                                        Messages.getLocale(),
                                                        context.getString(R.string.toast_product_quantity_limit_reached)
                                                    )
                                                )
                                                callback(buildErrorJson(
                                                    R.string.error_1003,
                                                    R.string.error_1003_msg, actionId, context
                                                ),"")
                                            } else {
                                                cartProduct.quantity = updatedQuantity
                                                CartRepository.updateProduct(cartProduct)

                                                // Hidden products follow the parent's new quantity.
                                                addHiddenProducts(cartProduct.customAttributes, context,cartProduct.quantity)
                                                addToCartJson= buildLineItemSuccessJson(context,findLineItemJson(cartProduct, context),actionId)
                                           GeneralUtils.reloadActivity(context, activity)
                                            buildAppContextJson(context)
                                            CustomWidgetHelper.hideLoader()

                                                callback(addToCartJson!!,isUpdateType)
                                            }
                                        } else if (CartRepository.addProduct(cartProduct,appInstance.getDatabaseHelper().database, context)) {
                                            addHiddenProducts(cartProduct.customAttributes, context,cartProduct.quantity)
                                            addToCartJson= buildLineItemSuccessJson(context,findLineItemJson(cartProduct, context),actionId)
                                            GeneralUtils.reloadActivity(context, activity)
                                            buildAppContextJson(context)
                                            CustomWidgetHelper.hideLoader()
                                           callback(addToCartJson!!,"NewItem")
                                        } else {
                                            CustomWidgetHelper.hideLoader()
                                            callback(buildErrorJson(R.string.error_1002, R.string.error_1002_msg, actionId, context),"")
                                        }
                                    } else {
                                        CustomWidgetHelper.hideLoader()
                                        if(!isQuantityAvailable) {
                                            callback(buildErrorJson(
                                                R.string.error_1008,
                                                R.string.error_1008_msg, actionId, context
                                            ),"")
                                        }
                                        else {
                                            callback(buildErrorJson(
                                                R.string.error_1005,
                                                R.string.error_1005_msg, actionId, context
                                            ),"")
                                        }
                                    }
                                }

                                // A failed product load ends with the product error and hides the
                                // loader.
                                override fun onError(errorMessage: String) {
                                    CustomWidgetHelper.hideLoader()
                                    callback(buildErrorJson(
                                        R.string.error_1001,
                                        R.string.error_1001_msg, actionId, context
                                    ),"")
                                }
                            }

                        // Looks the product up by the "productID" field; the listener above
                        // receives either the loaded product or an error.
                        ProductRepository.loadProductById(
                            "productID",
                            productId, addProductListener
                        )
                } else {
                    CustomWidgetHelper.hideLoader()
                    callback(buildErrorJson(
                        R.string.error_1001,
                        R.string.error_1001_msg, actionId,context
                    ),"")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            }

        /**
         * Passes an empty completion block.
         */
        private fun refreshActivity(activity: Activity){
            ActivityLauncher.restartExpIfRequired(activity){
            }
        }

        /**
         * Refreshes the custom widgets for the given context; addProductToCart posts this 100 ms
         * before loading the product.
         */
        private fun refreshCustomWidget(context: Context){
            CustomWidgetHelper.refresh(context)
        }

        /**
         * Makes the button visible, sets its localized label, bold typeface, text color (only when
         * one is configured) and a filled rounded background in the buy-button color, then wires
         * clicks to open the URL. A color string Color.parseColor cannot read throws; the catch
         * prints it and the remaining styling is skipped.
         */
        fun styleViewDescriptionButton( viewDescriptionButton: AppCompatButton, context: Context, fullDescriptionUrl:String) {
            try {
                viewDescriptionButton.visibility = View.VISIBLE

                if (StoreConfig.PRIMARY_BUTTON_TEXT_COLOR.isNotEmpty()) {
                    viewDescriptionButton.setTextColor(Color.parseColor(StoreConfig.PRIMARY_BUTTON_TEXT_COLOR))
                }

                viewDescriptionButton.text = LocaleStrings.localize(LocaleProvider.currentLocale(), context.getResources().getString(R.string.webview_view_description))
                viewDescriptionButton.typeface = StoreConfig.TYPEFACE_BOLD

                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor(StoreConfig.BUY_BUTTON_COLOR))
                drawable.setStroke(3, Color.parseColor(StoreConfig.BUY_BUTTON_COLOR))
                drawable.cornerRadius = 10f
                viewDescriptionButton.setBackground(drawable)

                viewDescriptionButton.setOnClickListener { view ->
                openDescriptionUrlClick(context, fullDescriptionUrl, view)
                }
            }
            catch (e: Exception){
            e.printStackTrace()
        }
        }

        /**
         * The clicked view is not used; the URL is opened in HTMLActivity.
         */
        private fun openDescriptionUrlClick(context: Context, fullDescriptionUrl:String, v:View) {
            openHtmlActivity(context, fullDescriptionUrl)
        }

        /**
         * Opens HTMLActivity with a localized title, the URL and the progress wheel on. Started
         * from a context that is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK, so
         * startActivity throws and the catch prints it.
         */
        private fun openHtmlActivity(context: Context, descriptionUrl: String) {
            try {
                val title=LocaleStrings.titleFor(LocaleProvider.currentLanguage())
                val descriptionIntent = Intent(context, HTMLActivity::class.java)
                descriptionIntent.putExtra("title", title)
                descriptionIntent.putExtra("url", descriptionUrl)
                descriptionIntent.putExtra("progresswheel_enabled", true)
                context.startActivity(descriptionIntent)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * Posts to the main looper because the banner's views may only be changed on the UI
         * thread; the arguments are reordered for loadWebViewBanner.
         */
        fun loadWebViewBannerAsync(webViewContent: WebviewBannerWidget, contentType: String, contentData: String,
                                   visibility: Boolean, actionId: String, webViewId:String, callback: (String) -> Unit) {
            Handler(Looper.getMainLooper()).post {
                loadWebViewBanner(webViewContent, visibility, contentData, contentType, webViewId, callback, actionId)
            }
        }

        /**
         * Always clears the old content first. When visible, it shows the loader and loads the
         * data, treating it as a URL only when contentType is "url", and replies with the response
         * code the loader reports. When hidden, it replies 200 at once.
         */
        private fun loadWebViewBanner(webViewContent: WebviewBannerWidget,visibility: Boolean,contentData:String,contentType: String, webViewId: String, callback: (String) -> Unit,actionId: String
        ){
            webViewContent.resetContent()
            webViewContent.setVisibility(if (visibility) View.VISIBLE else View.GONE)
            if (visibility){ webViewContent.showLoading()
            webViewContent.loadContent(contentData,contentType=="url", contentType ,webViewId){
                responseCode->
                callback(buildSuccessJson(webViewContent.context, responseCode, "", actionId))
            }
            }
            else{
                callback(buildSuccessJson(webViewContent.context, 200, "", actionId))
            }
        }

        /**
         * Builds {"appId":...,"appVersion":...,"mobilePlatform":"android","location":<webViewId>}
         * and, if asked, URL-encodes it with UTF-8 form encoding, so "{" becomes "%7B", a quote
         * becomes "%22" and a space "+". On an exception it returns "".
         */
        fun buildAppInfoParam(encodeAppInfoWithUtf8: Boolean,
                              webViewId:String): String {
            var appInfo=""
            try {

                appInfo="{\"appId\":" +
                        "\"" + StoreConfig.APP_ID + "\","+"\"appVersion\":" +
                        "\"" + GeneralUtils.buildAppVersion(true) + "\",\"mobilePlatform\":\"android\"" + "," +
                        "\"location\":" + "\"" + webViewId + "\"}"

                if (encodeAppInfoWithUtf8) {
                    appInfo = URLEncoder.encode(appInfo, "UTF-8")
                }
            }
            catch (e:Exception){
                e.printStackTrace()
                appInfo=""
            }
            return appInfo
        }

        /**
         * A URL that java.net.URI cannot parse throws URISyntaxException, which is printed;
         * context must be an Activity for the cast. The source is labelled "Product Banner".
         */
        fun openProductBanner(url: String, context: Context) {
            try {
                val dest = URI(url)
                val source="Product Banner"
                val activity: Activity = context as Activity
                DeepLinkRouter.openUri(dest, context, activity,source,"")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

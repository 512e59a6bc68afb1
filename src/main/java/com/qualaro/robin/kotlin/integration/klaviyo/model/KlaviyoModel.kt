/*
 * Describes the JSON body of one Klaviyo tracking event as Gson writes it: the customer, the event
 * name, the properties and the public token. Each @SerializedName gives the JSON key, so a Kotlin
 * field can be renamed freely, but changing an annotation changes what the server receives.
 * Properties holds the fields of every event kind, and each of its secondary constructors sets the
 * fields of one kind and nulls the rest. With a default Gson instance the null fields are omitted,
 * so each event carries only its own keys.
 */
package com.qualaro.robin.kotlin.integration.klaviyo.model

import com.google.gson.annotations.SerializedName

/**
 * All four fields are non-null; KlaviyoAnalytics always fills token from its stored public key and
 * event from either an argument or AppConfig.EVENT.
 */
data class KlaviyoModel(
    @SerializedName("customer_properties")
    val customerProperties: CustomerProperties,

    @SerializedName("event")
    val event: String,

    @SerializedName("properties")
    val properties: Properties,

    @SerializedName("token")
    val token: String
) {

    /**
     * The backslash stops Kotlin from reading $email as a string template, so the JSON key is the
     * literal text $email.
     */
    data class CustomerProperties(
        @SerializedName("\$email")
        val email: String
    )

    /**
     * title is required and is sent as category_name; collection_id defaults to null and is then
     * left out of the JSON.
     */
    data class CollectionViewed(
        @SerializedName("category_name")
        val title: String,

        @SerializedName("collection_id")
        val collection_id: String? = null
    )

    /**
     * Every field is nullable and defaults to null. For example, the search constructor called
     * with ("boots", 2, "14", 1) produces JSON holding only search_term, number_of_out_of_stock,
     * number_of_search_results and page_number. Because productsCount is a String,
     * number_of_search_results is written as "14", with quotes, while the other counts are written
     * as numbers.
     */
    data class Properties(
        // Login related
        @SerializedName("unique_user_id")
        val userId: String? = null,

        @SerializedName("status")
        val status: String? = null,

        @SerializedName("method_used")
        val loginType: String? = null,

        @SerializedName("social_login_type")
        val socialLoginType: String? = null,

        // Product information
        @SerializedName("products")
        val productList: List<Product>? = null,

        @SerializedName("product")
        val product: Product? = null,

        // Search related
        @SerializedName("search_term")
        val search_term: String? = null,

        @SerializedName("collection_viewed")
        val collectionViewed: CollectionViewed? = null,

        @SerializedName("total_price")
        val totalPrice: Float? = null,

        @SerializedName("tax")
        val tax: Float? = null,

        @SerializedName("shipping")
        val shipping: Float? = null,

        @SerializedName("coupon")
        val coupon: String? = null,

        @SerializedName("number_of_out_of_stock")
        val outOfStockProductsCount: Int? = null,

        @SerializedName("number_of_search_results")
        val productsCount: String? = null,

        @SerializedName("page_number")
        val pageNumber: Int? = null,

        @SerializedName("transaction_id")
        val transactionId: String? = null,

        @SerializedName("total_cart_line_item")
        val totalCartLineItem: Int? = null,

        // Cart related
        @SerializedName("primary_product_count")
        val primaryProductCount: Int? = null
    ) {
        // Constructor for tracking login
        constructor(
            userId: String?,
            status: String?,
            loginType: String?,
            socialLoginType: String?,
            product: Product?
        ) : this(
            userId = userId,
            status = status,
            loginType = loginType,
            socialLoginType = socialLoginType,
            productList = null,
            product = product,
            search_term = null,
            collectionViewed = null,
            totalPrice = null,
            tax = null,
            shipping = null,
            coupon = null,
            outOfStockProductsCount = null,
            productsCount = null,
            pageNumber = null,
            transactionId = null,
            totalCartLineItem = null,
            primaryProductCount = null
        )

        // Constructor for tracking cart
        constructor(
            productList: List<Product>?,
            totalPrice: Float?,
            primaryProductCount: Int?,
            totalCartLineItem: Int?,
            tax: Float?,
            shipping: Float?,
            coupon: String?,
            transactionId: String?
        ) : this(
            userId = null,
            status = null,
            loginType = null,
            socialLoginType = null,
            productList = productList,
            product = null,
            search_term = null,
            collectionViewed = null,
            totalPrice = totalPrice,
            tax = tax,
            shipping = shipping,
            coupon = coupon,
            outOfStockProductsCount = null,
            productsCount = null,
            pageNumber = null,
            transactionId = transactionId,
            totalCartLineItem = totalCartLineItem,
            primaryProductCount = primaryProductCount
        )

        // Constructor for collection viewed
        constructor(
            collectionViewed: CollectionViewed?
        ) : this(
            userId = null,
            status = null,
            loginType = null,
            socialLoginType = null,
            productList = null,
            product = null,
            search_term = null,
            collectionViewed = collectionViewed,
            totalPrice = null,
            tax = null,
            shipping = null,
            coupon = null,
            outOfStockProductsCount = null,
            productsCount = null,
            pageNumber = null,
            transactionId = null,
            totalCartLineItem = null,
            primaryProductCount = null
        )

        // Constructor for search
        constructor(
            search_term: String?,
            outOfStockProductsCount: Int?,
            productsCount: String?,
            pageNumber: Int?
        ) : this(
            userId = null,
            status = null,
            loginType = null,
            socialLoginType = null,
            productList = null,
            product = null,
            search_term = search_term,
            collectionViewed = null,
            totalPrice = null,
            tax = null,
            shipping = null,
            coupon = null,
            outOfStockProductsCount = outOfStockProductsCount,
            productsCount = productsCount,
            pageNumber = pageNumber,
            transactionId = null,
            totalCartLineItem = null,
            primaryProductCount = null
        )
    }
    /**
     * productName, productId, sellingPrice and stockAvailability are non-null and always sent;
     * collectionId, variantId and currency may be null and are then left out. The same class is
     * used for the products list of order events and for the single product of a product-view
     * event, and only the product-view tracker passes a collectionId.
     */
    data class Product(
        @SerializedName("product_name")
        val productName: String,

        @SerializedName("product_id")
        val productId: String,

        @SerializedName("collection_id")
        val collectionId: String? = null,

        @SerializedName("variant_id")
        val variantId: String? = null,

        @SerializedName("selling_price")
        val sellingPrice: Float,

        @SerializedName("currency")
        val currency: String? = null,

        @SerializedName("stock_availability")
        val stockAvailability: Int
    )
}

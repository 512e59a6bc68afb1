package com.qualaro.robin.repository

import android.os.Handler
import android.os.Looper
import android.util.Base64
import app.config.CartProduct
import app.config.Variant
import com.qualaro.robin.kotlin.appManager
import com.qualaro.robin.listeners.ProductLoadListener
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import java.nio.charset.StandardCharsets

object ProductRepository {

    /**
     * Loads one product and its variants from the Storefront into a CartProduct, answered on the main thread.
     * productId is the id as the page gives it (a plain number or a Base64 global id) and stays the CartProduct's
     * productID; the first variant's values are filled in, and all variants go to `variants`. key names the id in
     * the error given for an unknown product.
     */
    fun loadProductById(key: String, productId: String, listener: ProductLoadListener<CartProduct>) {
        val query = Storefront.query { root ->
            root.product(ID(toProductGlobalId(productId))) { product ->
                product.title().handle().variants { variant ->
                    variant.title().priceV2 { it.amount() }.compareAtPriceV2 { it.amount() }.sku().quantityAvailable()
                }
            }
        }
        appManager.graphClient().queryGraph(query).enqueue(Handler(Looper.getMainLooper()), null) { result ->
            when (result) {
                is GraphCallResult.Failure -> listener.onError(result.error.message ?: "generic")
                is GraphCallResult.Success -> {
                    val product = result.response.data?.product
                    if (product == null) listener.onError("No product with $key $productId")
                    else listener.onProductLoaded(toCartProduct(productId, product))
                }
            }
        }
    }

    private fun toCartProduct(productId: String, product: Storefront.Product) = CartProduct().apply {
        productID = productId
        name = product.title
        handle = product.handle
        variants = product.variants.map { answer ->
            Variant().apply {
                variantId = answer.id.toString()
                variantTitle = answer.title
                sellingPrice = answer.priceV2.amount.toFloat()
                retailPrice = answer.compareAtPriceV2?.amount?.toFloat() ?: sellingPrice
                sku = answer.sku
                availableQuantity = answer.quantityAvailable
            }
        }
        variants.firstOrNull()?.let {
            optionString = it.variantId
            optionTitle = it.variantTitle
            sellingPrice = it.sellingPrice
            retailPrice = it.retailPrice
            sku = it.sku
            availableQuantity = it.availableQuantity
        }
    }

    // Like CheckoutApi.toVariantGlobalId: a plain id becomes the Base64 form of gid://shopify/Product/<id>.
    private fun toProductGlobalId(productId: String): String {
        val decoded = try {
            String(Base64.decode(productId, Base64.DEFAULT), StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            ""
        }
        if (decoded.startsWith("gid://shopify/Product/") || productId.startsWith("gid://shopify/Product/")) return productId
        return Base64.encodeToString("gid://shopify/Product/$productId".toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)
    }
}

package com.qualaro.robin.kotlin.checkout

import app.config.CartProduct
import com.qualaro.robin.listeners.ProductLoadListener
import com.qualaro.robin.repository.ProductRepository
import com.qualaro.utils.GeneralUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductRepositoryTest {
    @Before
    fun setUp() = useTestShop()

    private fun load(productId: String) = awaitOnMain { answer ->
        ProductRepository.loadProductById("productID", productId, object : ProductLoadListener<CartProduct> {
            override fun onProductLoaded(t: CartProduct) = answer(t)
            override fun onError(message: String?) = answer(message)
        })
    }

    @Test
    fun loadsTheProductAndItsVariants() {
        val product = load("7001") as CartProduct
        assertEquals("7001", product.productID)
        assertEquals("Wrap Dress", product.name)
        assertEquals("wrap-dress", product.handle)
        assertEquals("gid://shopify/ProductVariant/41001", gid(product.optionString))
        assertEquals(40f, product.sellingPrice, 0.001f)
        assertEquals(50f, product.retailPrice, 0.001f)
        assertEquals(3, product.availableQuantity)
        assertEquals(listOf("41001", "41002"), product.variants.map { GeneralUtils.decodeVariantId(it.variantId) })
        assertEquals("M", product.variants[1].variantTitle)
    }

    @Test
    fun anUnknownProductIsAnError() {
        assertEquals("No product with productID 1", load("1"))
    }
}

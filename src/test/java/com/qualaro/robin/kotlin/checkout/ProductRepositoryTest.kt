/*
 * Checks that ProductRepository.loadProductById answers an error text for an ID missing from the
 * local catalogue. Its listener answer is posted to the main looper, so load goes through
 * awaitOnMain, which idles the looper until either callback fires. setUp writes the catalogue
 * first.
 */
package com.qualaro.robin.kotlin.checkout

import app.config.CartProduct
import com.qualaro.robin.listeners.ProductLoadListener
import com.qualaro.robin.repository.ProductRepository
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
    fun anUnknownProductIsAnError() {
        // The catalogue holds only products 7001 and 7002, so ID 1 is unknown. The message names
        // both the field and the ID.
        assertEquals("No product with productID 1", load("1"))
    }
}

/*
 * Exercises CheckoutApi against a small local catalogue: each test fills the cart database, builds
 * the current Order from it, runs one or more checkout calls, and checks the totals, IDs and error
 * texts written back into that same Order. useTestShop writes the catalogue to a temp JSON file
 * and points the buy3.catalog system property at it, so it must run before any call. setUp does
 * that and signs in a user. answer blocks on a latch until either listener callback fires, and
 * order also requires that answer to be an Order. awaitOnMain serves callers whose answers are
 * posted to the main looper.
 */
package com.qualaro.robin.kotlin.checkout

import android.os.Looper
import app.config.Address
import app.config.AppSettings
import app.config.CartProduct
import app.config.Order
import app.config.SessionManager
import app.config.ShippingRate
import com.qualaro.robin.database.CartRepository
import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.listeners.ProductLoadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Points the stand-in shop at a small catalogue of its own (tax 10 %). */
fun useTestShop() {
    // The file lasts until the JVM exits. Each call writes a new file, and only the latest path is
    // read.
    val file = File.createTempFile("shop", ".json").apply { deleteOnExit() }
    file.writeText(
        """{"currency": "USD", "taxRate": "0.10",
        "products": [{"id": "7001", "title": "Wrap Dress", "handle": "wrap-dress", "variants": [
            {"id": "41001", "title": "S", "price": "40.00", "compareAtPrice": "50.00", "sku": "WD-S", "stock": 3},
            {"id": "41002", "title": "M", "price": "40.00", "sku": "WD-M", "stock": 0}]},
          {"id": "7002", "title": "Tote", "handle": "tote", "variants": [{"id": "41010", "title": "One", "price": "10.00", "sku": "T-1", "stock": 9}]}],
        "discountCodes": [{"code": "SAVE10", "percentage": "10"}],
        "giftCards": [{"id": "901", "code": "GIFT-20", "balance": "20.00"}],
        "shippingRates": [{"handle": "standard", "price": "5.00"}],
        "customers": [{"email": "jane@example.com"}]}"""
    )
    // Later calls read the catalogue from this path. Pointing the property at a file that does not
    // exist makes them fail, which the unreachable-shop test relies on.
    System.setProperty("buy3.catalog", file.path)
}

/** Starts a call whose answer is posted to the main looper, and idles the looper until it comes (10 s at most). */
fun awaitOnMain(start: ((Any?) -> Unit) -> Unit): Any? {
    // A null answer counts as no answer yet. A callback that passes null therefore keeps the loop
    // running to the 10 s limit, and the function then returns null.
    var answer: Any? = null
    start { answer = it }
    val end = System.currentTimeMillis() + 10_000
    while (answer == null && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        // Posted tasks do not run by themselves here, so each pass idles the main looper to let
        // the callback run on this thread.
        shadowOf(Looper.getMainLooper()).idle()
    }
    return answer
}

/**
 * Decodes a Base64 ID to its text so tests can check the readable prefix. A null ID makes the
 * decoder throw.
 */
fun gid(globalId: String?) = String(Base64.getDecoder().decode(globalId))

@RunWith(RobolectricTestRunner::class)
class CheckoutApiTest {
    private val sorry = "Sorry for the inconvenience! Some of the products in your cart aren\u2019t available now. " +
        "Please clear the cart and re-add the products"

    // Runs before each test. It writes a fresh catalogue file, turns the klaviyoEnabled flag off,
    // and signs in a user whose email matches the customer listed in the catalogue.
    @Before
    fun setUp() {
        useTestShop()
        AppSettings.klaviyoEnabled = false
        SessionManager.setCurrentUser(SessionManager().apply { email = "jane@example.com"; firstName = "Jane"; lastName = "Doe" })
    }

    /** The current order, from the cart: 2 x 40.00 (variant 41001, or the given one) and 1 x 10.00; subtotal 90.00, tax 9.00. */
    private fun cartOrder(variant: String = "41001"): Order {
        val db = appInstance.getDatabaseHelper().database
        // optionString carries the variant ID. Passing an ID the catalogue lacks, such as 99999,
        // lets a test reach the unavailable-products answer.
        listOf(Triple("7001", variant, 2), Triple("7002", "41010", 1)).forEach { (product, option, count) ->
            val line = CartProduct().apply { productID = product; optionString = option; quantity = count }
            CartRepository.addProduct(line, db, RuntimeEnvironment.getApplication())
        }
        val order = Order()
        order.orderedItems = CartRepository.getFromCart(db, "")
        // An address is needed because the address-updating calls answer an error without one, as
        // anOrderWithoutAnAddressAnswersAnError shows.
        order.shippingAddress = Address().apply { address1 = "1 Main St"; city = "Springfield"; country = "US"; zipcode = "12345" }
        // Registers the order as the app's current order before any checkout call runs.
        AppSettings.setCurrentOrder(order)
        return order
    }

    /** The answer of one CheckoutApi call: the order, or the error text. */
    private fun answer(start: (ProductLoadListener<Order>) -> Unit): Any? {
        val latch = CountDownLatch(1)
        var answer: Any? = null
        start(object : ProductLoadListener<Order> {
            override fun onProductLoaded(t: Order) {
                answer = t
                latch.countDown()
            }

            override fun onError(message: String?) {
                // The message may be null. Callers tell success from error by the answer's type,
                // not by null.
                answer = message
                latch.countDown()
            }
        })
        // Waits at most 10 s. If neither callback fires, the test fails with "no answer" instead
        // of hanging.
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS))
        return answer
    }

    // Unwraps a success. Any other answer, such as an error text, fails the test with that text as
    // the message.
    private fun order(start: (ProductLoadListener<Order>) -> Unit) = answer(start).let { it as? Order ?: throw AssertionError(it) }

    @Test
    fun createsAndUpdatesTheCheckout() {
        val order = cartOrder()
        // assertSame shows createCheckout fills in and returns the very Order it was given, so the
        // later asserts read results straight off order.
        assertSame(order, order { CheckoutApi.createCheckout(order, it) })
        assertTrue(gid(order.checkoutID).startsWith("gid://shopify/Checkout/"))
        assertTrue(order.webUrl.startsWith("https://standin.myshopify.com/"))
        // 99 = 90.00 subtotal + 9.00 tax, with no shipping yet.
        assertEquals(99f, order.totalPrice, 0.001f)
        assertEquals(9f, order.tax, 0.001f)
        val id = order.checkoutID
        assertEquals(99f, order { CheckoutApi.updateCheckoutAttributes(order, id, it) }.totalPrice, 0.001f)
        assertEquals(99f, order { CheckoutApi.updateCheckoutAddressAndAttributes(order, id, it) }.totalPrice, 0.001f)
        val standard = ShippingRate().apply { handle = "standard"; price = 5f }
        // The rate is picked by handle from the list passed in. The returned order is not kept,
        // because the new fields land on order itself.
        order { CheckoutApi.updateShippingRate(id, listOf(standard), "standard", it) }
        assertEquals(5f, order.shippingRate, 0.001f)
        // 104 = 99.00 + 5.00 standard shipping.
        assertEquals(104f, order.totalPrice, 0.001f)
        // A checkout made afresh from the line items gets a new ID, and its total is back to 99.00
        // without the chosen rate.
        order { CheckoutApi.createCheckoutWithLineItems(order, it) }
        assertNotEquals(id, order.checkoutID)
        assertEquals(99f, order.totalPrice, 0.001f)
    }

    @Test
    fun appliesAndRemovesDiscountsAndGiftCards() {
        val order = cartOrder()
        // Discounts and gift cards need an existing checkout, so one is made first.
        order { CheckoutApi.createCheckoutWithLineItems(order, it) }
        // 10 % off the 90.00 subtotal leaves 81.00, and 10 % tax on that is 8.10.
        order { CheckoutApi.applyDiscountCode("SAVE10", order, it) }
        assertEquals("SAVE10", order.orderDiscountCode)
        assertEquals(89.1f, order.totalPrice, 0.001f) // 81.00 + 10 % tax
        order { CheckoutApi.appendGiftCards(listOf("GIFT-20"), order, it) }
        // The applied card's ID decodes to a path ending in the catalogue card's ID, 901.
        assertEquals("gid://shopify/AppliedGiftCard/901", gid(order.appliedGiftCardID))
        order { CheckoutApi.removeGiftCard(order, it) }
        assertNull(order.appliedGiftCardID)
        order { CheckoutApi.removeDiscountCode(order, it) }
        assertNull(order.orderDiscountCode)
        // With both the gift card and the code removed, the undiscounted 99.00 returns.
        assertEquals(99f, order.totalPrice, 0.001f)
        assertEquals(89.1f, order { CheckoutApi.applyDiscountCodeWithLineItems("SAVE10", order, it) }.totalPrice, 0.001f)
    }

    @Test
    fun reservedItemsGetTheBlynkCheckout() {
        val order = cartOrder()
        // Using the cart lines as the reserved items gives the reserved checkout the same 99.00
        // total.
        order.reservedOrderedItems = order.orderedItems
        AppSettings.setBlynkCurrentOrder(order)
        order { CheckoutApi.createReservedCheckout(order, it) }
        // The reserved checkout's ID goes to blynkCheckoutID, not checkoutID.
        assertTrue(gid(order.blynkCheckoutID).startsWith("gid://shopify/Checkout/"))
        assertEquals(99f, order.totalPrice, 0.001f)
        order.orderNoteAtrr = null
        assertEquals(99f, order { CheckoutApi.updateReservedCheckoutAttributes(order, order.blynkCheckoutID, it) }.totalPrice, 0.001f)
        assertEquals(89.1f, order { CheckoutApi.applyBlynkDiscountCode("SAVE10", order, it) }.totalPrice, 0.001f)
    }

    @Test
    fun anOrderWithoutAnAddressAnswersAnError() {
        // Store pickup with no shipping address. Only the answer's type is checked here, not the
        // error text.
        val order = cartOrder().apply { shippingAddress = null; storePickup = true }
        assertTrue(answer { CheckoutApi.updateCheckoutAttributes(order, "c", it) } !is Order)
        assertTrue(answer { CheckoutApi.updateCheckoutAddressAndAttributes(order, "c", it) } !is Order)
    }

    @Test
    fun anUnknownVariantAsksToClearTheCart() {
        val order = cartOrder(variant = "99999")
        assertEquals(sorry, answer { CheckoutApi.createCheckout(order, it) })
    }

    @Test
    fun anUnknownDiscountCodeIsTheShopsError() {
        val order = cartOrder()
        order { CheckoutApi.createCheckoutWithLineItems(order, it) }
        // The shop's own error text is passed through unchanged.
        assertEquals("Unable to find a valid discount matching the code entered", answer { CheckoutApi.applyDiscountCode("NOPE", order, it) })
    }

    @Test
    fun anUnreachableShopIsConnectionLostAfterTheRetries() {
        val order = cartOrder()
        // createTempFile followed by delete leaves the path of a file that no longer exists.
        System.setProperty("buy3.catalog", File.createTempFile("shop", ".json").apply { delete() }.path)
        // Three tries 500 ms apart make two waits, so at least 1000 ms must pass before
        // "Connection lost".
        val start = System.nanoTime()
        assertEquals("Connection lost", answer { CheckoutApi.createCheckoutWithLineItems(order, it) })
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1000)) // 3 tries, 500 ms apart
    }
}

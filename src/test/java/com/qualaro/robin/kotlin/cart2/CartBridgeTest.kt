/*
 * Exercises the cart bridge the way page JavaScript reaches it. Each test finds a banner's
 * WebView, calls a method on its CartBridge JavaScript interface with a JSON string, and waits for
 * the script the bridge evaluates back. It then parses the argument of onCartBridgeResponse.
 * Before each test, a two-product catalog is written to a temporary file and named by the
 * buy3.catalog system property, then HomeActivity starts. Cart state is read back through
 * CartBridge.getCartProducts and the cart count badge.
 */
package com.qualaro.robin.kotlin.cart2

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatButton
import androidx.preference.PreferenceManager
import com.mymariahsboutique.R
import com.qualaro.robin.activity.CartFragment
import com.qualaro.robin.activity.HTMLActivity
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.activity.HomeFragment
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget.PageBridge
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The cart bridge as the page reaches it: each call on the home block's JavaScript interface, answered as JSON. */
@RunWith(RobolectricTestRunner::class)
class CartBridgeTest {
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        val catalog = File.createTempFile("shop", ".json")
        catalog.deleteOnExit()
        catalog.writeText(CATALOG)
        // The property is set before the activity is built, so whatever the activity loads during
        // setup already sees this catalog.
        System.setProperty("buy3.catalog", catalog.path)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun webOf(codeBlockId: String): WebView {
        // A breadth-first search over the view tree, one level per pass. It returns the inner
        // banner_webview of the first WebviewBannerWidget whose codeBlockId matches, and fails
        // once no level is left.
        var views = listOf<View>(home.window.decorView)
        while (views.isNotEmpty()) {
            views.filterIsInstance<WebviewBannerWidget>().firstOrNull { it.codeBlockId == codeBlockId }?.let { return it.findViewById(R.id.banner_webview) }
            // The next level is every child of every ViewGroup on the current level.
            views = views.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }
        }
        throw AssertionError("no block $codeBlockId")
    }

    /** Makes one page call and waits (up to 5 s) for the answer the page is handed. */
    private fun call(json: String, block: String = "home-block", send: PageBridge.(String) -> Unit): JSONObject {
        val web = webOf(block)
        // The script evaluated last before this call is kept so the loop can tell the new answer
        // apart. The identity check !== also catches a new answer whose text equals the old one.
        val before = shadowOf(web).lastEvaluatedJavascript
        (shadowOf(web).getJavascriptInterface("CartBridge") as PageBridge).send(json)
        // Up to 500 rounds of an idle plus a 10 ms sleep, about 5 s, give an answer posted from
        // another thread time to arrive.
        repeat(500) {
            idle()
            val js = shadowOf(web).lastEvaluatedJavascript
            if (js != null && js !== before) {
                // For a script of the form onCartBridgeResponse("{\"a\":1}"), substringAfter then
                // dropLast(1) leave "{\"a\":1}". Wrapping that in [ ] parses it as a JSON string,
                // and getString(0) yields {"a":1}, which becomes the answer object.
                return JSONObject(JSONArray("[" + js.substringAfter("onCartBridgeResponse(").dropLast(1) + "]").getString(0))
            }
            Thread.sleep(10)
        }
        throw AssertionError("no answer to $json")
    }

    /**
     * Sends an add through addLineItem on the home block.
     */
    private fun add(json: String) = call(json) { addLineItem(it) }

    /**
     * Reads the cart as CartBridge stores it, not as the page was told.
     */
    private fun cart() = CartBridge.getCartProducts(home)

    @Test
    fun addsTwoProductsAndAVariantToTheCart() {
        // Quantity 2 is given here. The next two adds leave quantity out and come back with 1
        // each.
        val shirt = add("""{"productId":"1001","quantity":2,"actionId":"a1"}""")
        assertEquals("a1", shirt.getString("actionId"))
        assertEquals(2, shirt.getJSONObject("lineItem").getInt("quantity"))
        add("""{"productId":"1002","variantId":"2001","actionId":"a2"}""")
        // Two variants of the same product stay as two separate lines instead of merging.
        val dress = add("""{"productId":"1002","variantId":"2002","actionId":"a3"}""")
        assertEquals("2002", dress.getJSONObject("lineItem").getString("variantId"))
        assertEquals(listOf("1001" to 2, "1002" to 1, "1002" to 1), cart().map { it.productID to it.quantity })
        // shirt 2 x 20 (was 25), dress S 30 (was 40), dress M 35
        val summary = dress.getJSONObject("appContext").getJSONObject("cartLineItems")
        // Total is 2 x 20 + 30 + 35 = 125.
        assertEquals(125.0, summary.getDouble("total"), 0.001)
        // Savings are 2 x 5 + 10 = 20; the M variant adds nothing because it has no compare price.
        assertEquals(20.0, summary.getDouble("savings"), 0.001)
        assertEquals(3, summary.getJSONArray("lineItems").length())
        // The badge counts units, not lines: 2 + 1 + 1 = 4.
        assertEquals("4", home.findViewById<TextView>(R.id.cart_count).text.toString())
    }

    @Test
    fun updatesQuantityUnitPriceAndHiddenProducts() {
        val handle = add("""{"productId":"1001","actionId":"a"}""").getJSONObject("lineItem").getString("lineItemHandle")
        // Raising the quantity from 1 to 3 is reported as Increment. The unitPrice 18.5 replaces
        // the catalog price of 20 and marks the line customPrice.
        val answer = call("""{"lineItemHandle":"$handle","quantity":3,"unitPrice":18.5,"actionId":"u",
            "customAttributes":{"Brand":"Maria","vjr_hidden_products":[{"product_id":"9001","option_string":"9101",
            "option_value":"Gift wrap","price":2.5,"hidden_product_id":"x"}]}}""") { updateLineItem(it) }
        assertEquals("Increment", answer.getString("updateType"))
        val line = answer.getJSONObject("lineItem")
        assertEquals(18.5, line.getDouble("unitPrice"), 0.001)
        assertEquals("Maria", line.getJSONObject("customAttributes").getString("Brand"))
        // Destructuring needs at least two lines: the shirt, then the hidden product made from the
        // vjr_hidden_products entry.
        val (shirt, wrap) = cart()
        assertEquals(3 to 18.5f, shirt.quantity to shirt.sellingPrice)
        assertTrue(shirt.customPrice)
        // The hidden product's line takes its id 9001 from product_id and follows the parent's
        // quantity of 3.
        assertEquals("9001" to 3, wrap.productID to wrap.quantity)
        assertTrue(wrap.hiddenProduct)
    }

    @Test
    fun aDeletedOrHiddenLineAnswersANullLineItem() {
        val handle = add("""{"productId":"1001","actionId":"a"}""").getJSONObject("lineItem").getString("lineItemHandle")
        // Quantity 0 through updateLineItem deletes the line. The answer's updateType is Delete
        // and its lineItem is JSON null.
        val deleted = call("""{"lineItemHandle":"$handle","quantity":0,"actionId":"u"}""") { updateLineItem(it) }
        assertEquals("Delete", deleted.getString("updateType"))
        assertTrue(deleted.isNull("lineItem"))
        // Adding with lineItemType HIDDEN also answers a null lineItem.
        assertTrue(add("""{"productId":"1002","variantId":"2001","lineItemType":"HIDDEN","actionId":"h"}""").isNull("lineItem"))
    }

    @Test
    fun removesALine() {
        val handle = add("""{"productId":"1001","quantity":2,"actionId":"a"}""").getJSONObject("lineItem").getString("lineItemHandle")
        // Quantity 0 in removeLineItem removes the whole line, yet the answer still echoes that
        // line's handle.
        val answer = call("""{"lineItemHandle":"$handle","quantity":0,"actionId":"r"}""") { removeLineItem(it) }
        assertEquals(handle, answer.getJSONObject("lineItem").getString("lineItemHandle"))
        // After the removal the cart total falls to 0 and the badge to 0.
        assertEquals(0.0, answer.getJSONObject("appContext").getJSONObject("cartLineItems").getDouble("total"), 0.001)
        assertTrue(cart().isEmpty())
        assertEquals("0", home.findViewById<TextView>(R.id.cart_count).text.toString())
        val dress = add("""{"productId":"1002","variantId":"2001","quantity":2,"actionId":"a"}""").getJSONObject("lineItem").getString("lineItemHandle")
        // With no quantity at all, the whole line of 2 is removed, and the answer still carries
        // the call's actionId.
        assertEquals("r2", call("""{"lineItemHandle":"$dress","actionId":"r2"}""") { removeLineItem(it) }.getString("actionId"))
        assertTrue(cart().isEmpty())
    }

    @Test
    fun removesPartOfALine() {
        val handle = add("""{"productId":"1001","quantity":4,"actionId":"a"}""").getJSONObject("lineItem").getString("lineItemHandle")
        // A quantity of 1 takes one unit off: 4 - 1 = 3 remain on the same line.
        val answer = call("""{"lineItemHandle":"$handle","quantity":1,"actionId":"r"}""") { removeLineItem(it) }
        assertEquals(3, answer.getJSONObject("lineItem").getInt("quantity"))
        assertEquals(listOf(3), cart().map { it.quantity })
    }

    @Test
    fun storedValuesRoundTripForShortAndLongLifetimes() {
        // A SHORT value and a LONG value both read back through getStoredValue.
        for ((key, lifeTime) in listOf("coupon" to "SHORT", "size" to "LONG")) {
            val set = call("""{"key":"$key","value":"v-$key","lifeTime":"$lifeTime","actionId":"s-$key"}""") { setStoredValue(it) }
            assertEquals("success", set.getString("status"))
            val got = call("""{"key":"$key","actionId":"g-$key"}""") { getStoredValue(it) }
            assertEquals("v-$key", got.getString("value"))
        }
        // Only the LONG value is expected in the default SharedPreferences.
        assertEquals("v-size", PreferenceManager.getDefaultSharedPreferences(home).getString("size", null))
    }

    @Test
    fun showMessageToasts() {
        val answer = call("""{"message":"Saved for later","actionId":"m"}""") { showMessage(it) }
        assertEquals("success", answer.getString("status"))
        // The message reaches the user as a toast, checked through ShadowToast.
        assertEquals("Saved for later", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun navigationReachesEachScreen() {
        // CART puts CartFragment into home_container.
        val cart = call("""{"navigationType":"CART","actionId":"n1"}""") { navigateToPage(it) }
        assertEquals("success", cart.getString("status"))
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_container) is CartFragment)
        // The HOME call is sent through the cart's above_cart_item banner, which is on screen
        // while the cart shows.
        call("""{"navigationType":"HOME","actionId":"n2"}""", "above_cart_item") { navigateToPage(it) }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_container) is HomeFragment)
        for ((type, path) in listOf("PDP" to "products", "COLLECTION" to "collections")) {
            val answer = call("""{"navigationType":"$type","handle":"summer","actionId":"$type"}""") { navigateToPage(it) }
            assertEquals("summer", answer.getString("handle"))
            val next = shadowOf(home).nextStartedActivity
            assertEquals(HTMLActivity::class.java.name, next.component!!.className)
            assertEquals("https://standin.myshopify.com/$path/summer", next.getStringExtra("url"))
        }
    }

    @Test
    fun setWebViewContentLoadsTheNamedBlock() {
        val web = webOf("home-block")
        // The shadow page load is completed before the call, so the block has a finished page when
        // the content arrives.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        val answer = call("""{"codeBlockId":"home-block","contentType":"html","contentData":"<p>Sale</p>",
            "visibility":true,"actionId":"w"}""") { setWebViewContent(it) }
        assertEquals(200, answer.getInt("httpResponseCode"))
        // The html content is loaded with loadDataWithBaseURL, and its data must be exactly the
        // markup sent.
        assertEquals("<p>Sale</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun descriptionButtonOpensTheProductPage() {
        // One shirt in the cart gives the cart fragment a line with a description button.
        add("""{"productId":"1001","actionId":"a"}""")
        home.loadCartFragment()
        idle()
        val button = home.findViewById<AppCompatButton>(R.id.line_description_button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val intent = shadowOf(home).nextStartedActivity
        // HTMLActivity is built from the intent the click started. It must load the shirt's page,
        // using the catalog handle classic-shirt, with its progress view showing.
        val page = Robolectric.buildActivity(HTMLActivity::class.java, intent).setup().get()
        assertEquals("https://standin.myshopify.com/products/classic-shirt",
            shadowOf(page.findViewById<WebView>(R.id.html_webview)).lastLoadedUrl)
        assertTrue(page.findViewById<View>(R.id.html_progress).isShown)
    }

    @Test
    fun harmlessMistakesAnswerTheirErrors() {
        val handle = add("""{"productId":"1001","actionId":"a"}""").getJSONObject("lineItem").getString("lineItemHandle")
        // Each call makes one mistake: a null quantity, a non-numeric unitPrice, an empty handle,
        // a missing key, an unknown handle, and quantity 9 when the shirt's stock is 5.
        val errors = listOf(
            call("""{"productId":"1001","quantity":null,"actionId":"e1"}""") { addLineItem(it) },
            call("""{"lineItemHandle":"abc","unitPrice":"cheap","actionId":"e2"}""") { updateLineItem(it) },
            call("""{"lineItemHandle":"","quantity":1,"actionId":"e3"}""") { updateLineItem(it) },
            call("""{"actionId":"e4"}""") { getStoredValue(it) },
            call("""{"lineItemHandle":"none","quantity":1,"actionId":"e5"}""") { updateLineItem(it) },
            call("""{"lineItemHandle":"$handle","quantity":9,"actionId":"e6"}""") { updateLineItem(it) })
        // The codes follow the call order, and the empty handle and the unknown handle share 1011.
        assertEquals(listOf(1009, 1012, 1011, 1022, 1011, 1003), errors.map { it.getJSONObject("error").getInt("code") })
        assertEquals("Missing parameter: key", errors[3].getJSONObject("error").getString("message"))
        // Even error answers echo the actionId of the call, so the page can match them to its
        // requests.
        assertEquals(listOf("e1", "e2", "e3", "e4", "e5", "e6"), errors.map { it.getString("actionId") })
        // None of the mistakes changed the cart: the one shirt still has quantity 1, so the
        // rejected quantity 9 was not applied.
        assertEquals(listOf(1), cart().map { it.quantity })
    }

    companion object {
        /**
         * The shirt has one variant, 2000, priced 20 against 25 with stock 5. The dress has
         * variant S at 30 against 40 and variant M at 35 with no compare price, stock 3 each.
         * These numbers drive the totals, savings and stock error asserted above.
         */
        const val CATALOG = """{"currency":"USD","products":[
            {"id":"1001","title":"Classic Shirt","handle":"classic-shirt","variants":[
              {"id":"2000","title":"Default Title","price":"20.00","compareAtPrice":"25.00","stock":5}]},
            {"id":"1002","title":"Summer Dress","handle":"summer-dress","variants":[
              {"id":"2001","title":"S","price":"30.00","compareAtPrice":"40.00","stock":3},
              {"id":"2002","title":"M","price":"35.00","stock":3}]}]}"""
    }
}

/*
 * Checks that Klaviyo and Blynk analytics calls reach StandInServer with the expected JSON. Each
 * test fires events through the real tracking helpers. Then received waits on the main looper
 * until the server has logged enough events of one kind, and parses their bodies. A new server is
 * started before each test and stopped after it, so events logged in one test are not seen by the
 * next.
 */
package com.qualaro.robin.kotlin.analytics

import app.config.AppSettings
import app.config.CartProduct
import app.config.Order
import app.config.SessionManager
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.fragment.BlynkAudienceLiveVideoFragment
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReplayLiveVideo.fragment.BlynkReplayLiveVideoFragment
import com.qualaro.robin.kotlin.integration.klaviyo.analytics.KlaviyoAnalytics
import com.qualaro.robin.kotlin.module.model.request.analytics.AudienceProduct
import com.qualaro.robin.kotlin.module.model.request.analytics.SelectedProduct
import com.qualaro.robin.kotlin.module.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.reservation.awaitMain
import com.qualaro.robin.kotlin.reservation.startStandIn
import com.qualaro.robin.kotlin.tracking.blynk.BlynkAnalytics
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel.factory.BlynkAnalyticsViewModelFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // startStandIn returns the running server, whose events list holds each request's kind and
        // raw body.
        server = startStandIn()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns a new CartProduct on each call. Its id p1 and name Dress are what the product_id,
     * productId and productTitle assertions look for.
     */
    private fun product() = CartProduct().apply {
        productID = "p1"; name = "Dress"; handle = "dress"; sellingPrice = 20f; availableQuantity = 3
    }

    /**
     * Waits until at least count events of the kind have arrived, then returns all of them, so
     * more than count can come back. Each event's second part is parsed as a JSON object.
     */
    private fun received(kind: String, count: Int): List<JSONObject> {
        awaitMain { server.events.count { it.first == kind } >= count }
        return server.events.filter { it.first == kind }.map { JSONObject(it.second) }
    }

    @Test
    fun klaviyoCallsReachTheTrackEndpoint() {
        // An order with one item. finalOrderId 1001 is expected back as transaction_id.
        val order = Order().apply { orderedItems.add(product()); totalPrice = 20f; finalOrderId = "1001" }
        // The login user has id 7; that id ends up in the unique_user_id asserted below.
        KlaviyoAnalytics.trackLogin(SessionManager().apply { id = "7"; email = "ann@example.com" })
        KlaviyoAnalytics.trackOrder(AppSettings.eventPurchase, order, 1, 1)
        // The collection title Dresses must come back as category_name inside collection_viewed.
        KlaviyoAnalytics.trackCollectionViewed(JSONObject("""{"title":"Dresses","collection_id":"c9"}"""))
        // A search for dress with 3 results; the count must come back as the string "3" in
        // number_of_search_results.
        KlaviyoAnalytics.trackSearch(AppSettings.eventSearchTerm, "dress", "3", 1, 0)
        KlaviyoAnalytics.trackProductViewed(product())
        AppSettings.setCurrentOrder(order)

        val events = received("klaviyo", 6)
        // single requires exactly one event whose properties contain key, so the test fails if two
        // events carry the same property.
        fun properties(key: String) = events.single { it.getJSONObject("properties").has(key) }.getJSONObject("properties")
        // The value has the <app id>_<user id> shape that GeneralUtils.toUniqueUserId builds, here
        // with user id 7.
        assertEquals("1234_7", properties("unique_user_id").getString("unique_user_id"))
        assertEquals("1001", properties("transaction_id").getString("transaction_id"))
        assertEquals("Dresses", properties("collection_viewed").getJSONObject("collection_viewed").getString("category_name"))
        assertEquals("3", properties("search_term").getString("number_of_search_results"))
        assertEquals("p1", properties("product").getJSONObject("product").getString("product_id"))
        // The order event carries primary_product_count and total_cart_line_item in the same
        // properties object, and both counts passed to trackOrder are 1.
        assertEquals(1, properties("primary_product_count").getInt("total_cart_line_item"))
        assertEquals(setOf(AppSettings.eventPurchase, AppSettings.eventSearchTerm, AppSettings.eventBeginCheckout),
            events.map { it.getString("event") }.filter { it.isNotEmpty() }.toSet())
        // Every event, named or not, must carry the same public key as its token.
        assertEquals(setOf("standin-public-key"), events.map { it.getString("token") }.toSet())
    }

    @Test
    fun klaviyoEventsCarryTheEmailOfWhoeverIsSignedIn() {
        for (email in listOf("ann@example.com", "bob@example.com")) {
            // The signed-in user changes before each search, and the search term is that user's
            // email. The map built below therefore pairs each search with the email it was sent
            // under.
            SessionManager.setCurrentUser(SessionManager().apply { this.email = email })
            KlaviyoAnalytics.trackSearch(AppSettings.eventSearchTerm, email, "1", 1, 0)
        }
        val emails = received("klaviyo", 2).associate {
            it.getJSONObject("properties").getString("search_term") to it.getJSONObject("customer_properties").getString("\$email")
        }
        assertEquals(mapOf("ann@example.com" to "ann@example.com", "bob@example.com" to "bob@example.com"), emails)
    }

    @Test
    fun blynkAnalyticsCallsReachTheRecordUrl() {
        // The factory builds the view model from the application, so recordEvent goes through the
        // app's repository to the local server.
        val viewModel = BlynkAnalyticsViewModelFactory(RuntimeEnvironment.getApplication())
            .create(BlynkAnalyticsViewModel::class.java)
        // A live video with event id e1 and name Spring sale; the add-to-cart live event must
        // carry this name.
        val live = LiveVideoResponse(LiveVideoResponse.Data("e1", "Spring sale",
            LiveVideoResponse.LiveVideo("fb-token", "2024-05-01T10:00:00Z")))
        BlynkAudienceLiveVideoFragment.liveVideoResponse = live
        // trackReplayEvent takes no replay id, yet its event must carry r1, so the id comes from
        // this static field; both statics are set before any tracking call.
        BlynkReplayLiveVideoFragment.liveVideoId = "r1"
        BlynkAnalytics.trackAudienceView(viewModel, arrayOf(AudienceProduct("p1", "Dress")), "audience_view", BlynkAnalytics.liveType)
        BlynkAnalytics.trackProductsSelected(viewModel, arrayOf(SelectedProduct("p1", "Dress")), "c1", "products_selected",
            BlynkAnalytics.liveType)
        BlynkAnalytics.trackLiveVideoEvent(viewModel, live, product(), "c1", BlynkAnalytics.addToCartLiveEvent)
        BlynkAnalytics.trackReplayEvent(viewModel, product(), "c1", BlynkAnalytics.addToCartHangerEvent)
        BlynkAnalytics.trackProductRemoved(viewModel, product(), "c1")

        // associateBy keys the events by eventType, so the five types must differ or a later event
        // would replace an earlier one in the map.
        val events = received("blynk", 5).associateBy { it.getString("eventType") }
        assertEquals("fb_mobile", events.getValue("audience_view").getString("source"))
        assertEquals("Dress", events.getValue("products_selected").getJSONArray("products").getJSONObject(0).getString("productTitle"))
        assertEquals("Spring sale", events.getValue(BlynkAnalytics.addToCartLiveEvent).getString("eventName"))
        assertEquals("r1", events.getValue(BlynkAnalytics.addToCartHangerEvent).getString("eventId"))
        // The replay event is tagged rewynd as its live video type, apart from the liveType passed
        // to the audience and products-selected calls.
        assertEquals("rewynd", events.getValue(BlynkAnalytics.addToCartHangerEvent).getString("liveVideoType"))
        // The removal event carries the product's id p1 as productId.
        assertEquals("p1", events.getValue(BlynkAnalytics.removeFromCartEvent).getString("productId"))
    }
}

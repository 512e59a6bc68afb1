/*
 * Checks that notification and delivery models map to their serialized JSON names through Gson.
 * The notification models are read from JSON strings. The delivery request is written out and its
 * keys are inspected.
 */
package com.qualaro.robin.kotlin.data

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.qualaro.robin.kotlin.data.model.api.delivery.PrivateDeliveryCheckoutRequest
import com.qualaro.robin.kotlin.notifications.CartWebViewBannerResponse
import com.qualaro.robin.kotlin.notifications.PushNotificationAnalytics
import com.qualaro.robin.kotlin.notifications.PushNotificationResponce
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonModelsTest {

    private val gson = Gson()

    @Test
    fun modelsMapByTheirGsonNames() {
        val banners = gson.fromJson(
            """{"below_add_more":{"content":"<p>Hi</p>","content_type":"html","source_type":"inline"}}""",
            CartWebViewBannerResponse::class.java
        )
        // visibility is absent from the JSON yet reads as true.
        assertEquals(listOf("<p>Hi</p>", "html", "inline", true), banners.belowAddMore!!.run { listOf(content, contentType, sourceType, visibility) })
        // A banner slot missing from the JSON stays null.
        assertNull(banners.aboveCartItem)

        val analytics = gson.fromJson("""{"notifications":[{"id":1},{"id":2}],"offset":"20"}""", PushNotificationAnalytics::class.java)
        assertEquals(2, analytics.notifications.size)
        // offset arrives as a string and is kept as the string "20".
        assertEquals("20", analytics.offset)
        val answer = gson.fromJson("""{"status":"success","message":"saved"}""", PushNotificationResponce::class.java)
        assertEquals(listOf("success", "saved"), listOf(answer.status, answer.message))

        // Only two fields are set. Gson leaves out null fields, so seeing all seven keys means the
        // other fields still hold values. The key names, such as Service and Time, differ from the
        // Kotlin property names.
        val delivery = JsonParser.parseString(gson.toJson(PrivateDeliveryCheckoutRequest(serviceOption = "Courier", selectedSlotTime = "9-11")))
            .asJsonObject
        assertEquals(setOf("locale", "Service", "delivery_date", "date", "Time", "note", "isOptionSelected"), delivery.keySet())
        assertEquals("Courier", delivery["Service"].asString)
    }
}

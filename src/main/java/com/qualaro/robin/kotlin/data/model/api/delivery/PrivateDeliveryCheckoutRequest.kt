/*
 * Describes a private delivery checkout request whose fields Gson reads and writes under the JSON
 * keys given in each SerializedName annotation.
 */
package com.qualaro.robin.kotlin.data.model.api.delivery

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys mix casing, such as Service and Time beside locale and note, so they must match
 * the payload exactly; fields default to empty or false.
 */
data class PrivateDeliveryCheckoutRequest(
    @SerializedName("locale")
    var locale: String = "",

    @SerializedName("Service")
    var serviceOption: String = "",

    @SerializedName("delivery_date")
    var deliveryDate: String = "",

    @SerializedName("date")
    var selectedSlotDate: String = "",

    @SerializedName("Time")
    var selectedSlotTime: String = "",

    @SerializedName("note")
    var note: String = "",
    @SerializedName("isOptionSelected")
    var isOptionSelected: Boolean = false
)

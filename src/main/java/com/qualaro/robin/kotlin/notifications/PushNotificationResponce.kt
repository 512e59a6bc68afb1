/*
 * Without SerializedName, Gson matches the JSON keys to these exact property names, status and
 * message.
 */
package com.qualaro.robin.kotlin.notifications

data class PushNotificationResponce(
    val status: String,
    val message: String
)

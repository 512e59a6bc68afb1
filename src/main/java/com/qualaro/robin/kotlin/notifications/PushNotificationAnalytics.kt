/*
 * Gson maps a list of push notifications paired with an offset string from the same response.
 */
package com.qualaro.robin.kotlin.notifications

import com.google.gson.annotations.SerializedName

data class PushNotificationAnalytics(
    @SerializedName("notifications") val notifications: List<PushNotification>,
    @SerializedName("offset") val offset: String
)

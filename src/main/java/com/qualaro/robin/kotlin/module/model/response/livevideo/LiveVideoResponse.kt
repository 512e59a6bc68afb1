/*
 * A live video response holding its id, sale name and a nested live video with its start time;
 * every field may be null.
 */
package com.qualaro.robin.kotlin.module.model.response.livevideo

data class LiveVideoResponse(
    val data: Data?
) {
    data class Data(
        val id: String?,
        val liveVideoSaleName: String?,
        val liveVideo: LiveVideo?
    )

    data class LiveVideo(
        val fbPageAccessToken: String?,
        val startedAt: String?
    )
}

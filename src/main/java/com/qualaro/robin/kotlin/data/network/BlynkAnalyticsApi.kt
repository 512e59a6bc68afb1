package com.qualaro.robin.kotlin.data.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface BlynkAnalyticsApi {

    /** Posts one analytics event, as JSON, to the record URL. */
    @POST
    fun recordEvent(@Url url: String, @Body event: Any): Call<ResponseBody>
}

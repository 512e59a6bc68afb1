/*
 * Posts analytics events through BlynkAnalyticsApi and turns the Retrofit result into two
 * callbacks. A 2xx response calls success, a non-2xx response calls failure with an HttpException
 * carrying that response, and a network or conversion error calls failure with its exception. The
 * callbacks run on the executor of the Retrofit that built the API, and create ignores its context
 * argument.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class BlynkAnalyticsRepository(private val api: BlynkAnalyticsApi) {

    /** Posts the event; a 2xx answer calls success, anything else failure. */
    fun recordEvent(url: String, event: Any, success: () -> Unit, failure: (Throwable) -> Unit) {
        api.recordEvent(url, event).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) success() else failure(HttpException(response))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = failure(t)
        })
    }

    companion object {
        fun create(context: Context, api: BlynkAnalyticsApi) = BlynkAnalyticsRepository(api)
    }
}

/*
 * A Retrofit interface for Klaviyo's track call, sent as a form post to a full URL from the
 * caller. A null cookie leaves the header out. Non-2xx answers come back in the Response instead
 * of being thrown.
 */
package com.qualaro.robin.kotlin.data.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface KlaviyoApiInterface {

    /** Posts the event's JSON as the track endpoint's "data" field. */
    @FormUrlEncoded
    @POST
    suspend fun trackKlaviyoEvent(
        @Url url: String,
        @Field("data") body: String,
        @Header("Cookie") cookie: String?
    ): Response<ResponseBody>
}

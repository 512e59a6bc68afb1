/*
 * Retrofit calls for the reservation service. Each call's address comes from its url argument, and
 * an absolute URL replaces the Retrofit base URL. Request bodies are serialised by that Retrofit's
 * converter.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationCheckoutRequest
import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationClaimRequest
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.BlynkReservationResponse
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.CheckoutResponse
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.ClaimResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ReservationApi {

    @POST
    fun checkout(@Url url: String, @Body request: ReservationCheckoutRequest): Call<CheckoutResponse>

    @POST
    fun claimReservation(@Url url: String, @Body request: ReservationClaimRequest): Call<ClaimResponse>

    /**
     * Sends the user id as the appId query parameter together with the email, as in
     * url?appId=...&email=..., and gets back the reserved, waitlisted and expired lists.
     */
    @GET
    fun loadReservation(
        @Url url: String,
        @Query("appId") blynkUserId: String,
        @Query("email") userEmail: String
    ): Call<BlynkReservationResponse>

    /**
     * The reservation to cancel is named in the URL itself, and the call sends no body.
     */
    @DELETE
    fun cancelReservation(@Url url: String): Call<ClaimResponse>
}

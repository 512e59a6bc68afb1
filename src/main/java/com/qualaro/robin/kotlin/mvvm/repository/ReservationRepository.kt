/*
 * Turns each ReservationApi request into an ApiCall that runs later. The repository methods only
 * build the Retrofit Call, and nothing is sent until the caller invokes execute with its error and
 * success callbacks. Each url is passed through unchanged, so callers supply the full endpoint.
 */
package com.qualaro.robin.kotlin.mvvm.repository

import com.qualaro.robin.kotlin.data.network.ReservationApi
import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationCheckoutRequest
import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationClaimRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ReservationRepository(private val api: ReservationApi) {

    fun checkout(url: String, request: ReservationCheckoutRequest) = ApiCall(api.checkout(url, request))

    fun claimReservation(url: String, request: ReservationClaimRequest) = ApiCall(api.claimReservation(url, request))

    fun loadReservation(url: String, blynkUserId: String, userEmail: String) =
        ApiCall(api.loadReservation(url, blynkUserId, userEmail))

    fun cancelReservation(url: String) = ApiCall(api.cancelReservation(url))

    /** Runs the call in the background; a non-2xx answer reaches onError as a retrofit2.HttpException. */
    class ApiCall<T>(private val call: Call<T>) {
        // A Retrofit Call can be enqueued once, so calling execute a second time on the same
        // ApiCall makes enqueue throw IllegalStateException.
        fun execute(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) {
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // The body is asserted non-null here, so a 2xx reply with no body throws
                    // NullPointerException inside this callback instead of reaching onError.
                    if (response.isSuccessful) onSuccess(response.body()!!) else onError(HttpException(response))
                }

                override fun onFailure(call: Call<T>, t: Throwable) = onError(t)
            })
        }
    }
}

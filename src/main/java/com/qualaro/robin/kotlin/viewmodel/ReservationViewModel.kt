/*
 * Runs the reservation network calls for a screen: checkout, claim, load and cancel each go
 * through ReservationRepository and end by calling one of the caller's two callbacks. Each call
 * first checks networkState, then starts the repository request with execute, passing a failure
 * handler first and a success handler second. Claim, load and cancel turn the JSON "message" of an
 * HTTP error body into the reported Throwable, and treat any response whose status is not
 * "success" as a failure. Checkout passes results through unchanged and posts null to
 * checkoutStatus when it fails.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.AppConfig
import app.config.SessionManager
import com.qualaro.robin.kotlin.mvvm.repository.ReservationRepository
import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationCheckoutRequest
import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationClaimRequest
import com.qualaro.robin.kotlin.networkState
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.BlynkReservationResponse
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.CheckoutResponse
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.ClaimResponse
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.ReservationCartData
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class ReservationViewModel(private val repository: ReservationRepository) : ViewModel() {


    val reservationProduct = MutableLiveData<ReservationCartData>()
    val reservation = MutableLiveData<BlynkReservationResponse>()
    internal var checkoutStatus = MutableLiveData<CheckoutResponse>()
    internal var loading = MutableLiveData<Boolean>()


    /**
     * Without a connection this returns without calling either callback, unlike the other three
     * calls.
     */
    fun checkout(
        url: String, blynkReservationProductCheckoutRequest: ReservationCheckoutRequest,
        onSuccessStatusMessage: (CheckoutResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // Exceptions thrown while the call is being started are printed and dropped, so neither
        // callback runs for them.
        try {

            if (networkState.isConnected()) {

                repository.checkout(url, blynkReservationProductCheckoutRequest)
                    .execute(
                        {
                            onErrorReturn(it)
                            // postValue lets the failure handler clear the status from a
                            // background thread, and observers receive null.
                            checkoutStatus.postValue(null)
                        },
                        {
                            onSuccessStatusMessage(it)
                        }
                    )
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    /**
     * Claims a reservation by sending the request to url; the success callback only sees responses
     * whose status is "success".
     */
    fun claimReservation(
        url: String,
        reservationClaimRequest: ReservationClaimRequest,
        onSuccessReservationResponce: (ClaimResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {

            if (networkState.isConnected()) {


                repository.claimReservation(url, reservationClaimRequest)
                    .execute(
                        {
                            // The server reports failures as a JSON body with a "message" field; a failure with
                            // no HTTP answer (server unreachable) is passed on as it is
                            val error =
                                (it as? HttpException)?.response()?.errorBody() ?: return@execute onErrorReturn(it)


                            // string() reads and consumes the error body, so the body is read once
                            // here and parsed in place.
                            try {
                                val jObjError =
                                    JSONObject(error.string())
                                // For a body {"message":"Already claimed"} the caller gets
                                // Throwable("Already claimed"); a body that is not a JSON object,
                                // or that lacks "message", throws JSONException, and the original
                                // exception is passed on instead.
                                val msg = jObjError.getString("message")
                                onErrorReturn(Throwable(msg))

                            } catch (e: JSONException) {
                                e.printStackTrace()
                                onErrorReturn(it)
                            }
                        },
                        {
                            println("TEST TEST SUCCESS"+it.message)
                            // The comparison is exact and case-sensitive, so a status of "SUCCESS"
                            // or null goes to the failure path.
                            if(it.status=="success"){
                                onSuccessReservationResponce(it)
                            }else{
                                // A null message becomes the text "null" through toString().
                                onErrorReturn(Throwable(it.message.toString()))
                            }

                        }
                    )
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))

            }

        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    /**
     * Loads the reservation for the signed-in user; the app id and the current session's email are
     * sent along with the url.
     */
    fun loadReservation(
        url: String,
        onReservationSuccessResponse: (BlynkReservationResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {

            if (networkState.isConnected()) {

                val blynkUserId = AppConfig.APP_ID
                val userEmail = SessionManager.getCurrentUser().email
                repository.loadReservation(url, blynkUserId, userEmail)
                    .execute(
                        {
                            // The error decoding matches claimReservation: the JSON "message" is
                            // used when present, otherwise the raw failure.
                            val error =
                                (it as? HttpException)?.response()?.errorBody() ?: return@execute onErrorReturn(it)


                            try {
                                val jObjError =
                                    JSONObject(error.string())
                                val msg = jObjError.getString("message")
                                onErrorReturn(Throwable(msg))

                            } catch (e: JSONException) {
                                e.printStackTrace()
                                onErrorReturn(it)
                            }
                        },
                        {
                            if (it.status == "success") {
                                onReservationSuccessResponse(it)
                            } else {
                                onErrorReturn(Throwable(it.message.toString()))
                            }

                        }
                    )

            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))

            }
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    /**
     * Cancels the reservation identified by url alone, and reports through the same ClaimResponse
     * type as a claim.
     */
    fun cancelReservation(
        url: String,
        onSuccessReservationResponce: (ClaimResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {

            if (networkState.isConnected()) {

                repository.cancelReservation(url)
                    .execute(
                        {
                            val error =
                                (it as? HttpException)?.response()?.errorBody() ?: return@execute onErrorReturn(it)


                            try {
                                val jObjError =
                                    JSONObject(error.string())
                                val msg = jObjError.getString("message")
                                onErrorReturn(Throwable(msg))

                            } catch (e: JSONException) {
                                e.printStackTrace()
                                onErrorReturn(it)
                            }
                        },
                        {
                            if (it.status == "success") {
                                onSuccessReservationResponce(it)
                            } else {
                                onErrorReturn(Throwable(it.message.toString()))
                            }

                        }
                    )

            }else{
                // Offline, the failure callback gets a Throwable whose message is "NO INTERNET
                // CONNECTION", before any request is made.
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }


}

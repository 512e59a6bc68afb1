/*
 * Keeps the reservation endpoint URLs and the cart counts in a companion object, so one copy is
 * shared by every caller. loadCart asks the view model to fetch the cart URL. On success it stores
 * the response in reservation and then calls buildCart, which flattens the waitlisted items and
 * then the reserved items into the cart data, publishes it to reservationProduct and updates
 * cartCount and reservedCount. On failure it shows an alert with the error message and sets
 * loading to false. selectHanger picks one of two views from a settings flag and the caller's
 * choice.
 */
package com.qualaro.robin.kotlin.reservation.cart

import android.app.Activity
import android.view.View
import app.config.AppSettings
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.BlynkReservationResponse
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.ReservationCartData
import com.qualaro.robin.kotlin.viewmodel.ReservationViewModel
import com.qualaro.robin.kotlin.utils.DialogUtils

class ReservationCartHelper {

    companion object {
        /**
         * Each URL is built once, when the companion object is first used, from the
         * RESERVATION_BASE_URL value at that moment.
         */
        private val claimVariantUrl =
            AppSettings.RESERVATION_BASE_URL + "/api/v1/mobile/claim/variant"
        private val cartUrl =
            AppSettings.RESERVATION_BASE_URL + "/api/v1/mobile/dashboard/cart"
        private val removeUrl =
            AppSettings.RESERVATION_BASE_URL + "/api/v1/mobile/remove/"
        private val checkoutUrl =
            AppSettings.RESERVATION_BASE_URL + "/api/v1/mobile/checkout"
        /**
         * Holds the total as text and stays empty until a cart is built. For example, 2 waitlisted
         * and 3 reserved items give "5". Any caller can overwrite it.
         */
        var cartCount = ""
        private var waitlistedCount = 0
        var reservedCount = 0


        fun getClaimVariantUrl(): String {
            return claimVariantUrl
        }

        // Collects the waitlisted and reserved items into the cart and updates the counts
        private fun buildCart(
            response: BlynkReservationResponse,
            reservationViewModel: ReservationViewModel
        ) {
            try {
                // The productId, variantId and variantTitle lists are filled together, so one
                // index describes one item. With 2 waitlisted and 1 reserved item, indices 0 and 1
                // are waitlisted and index 2 is reserved.
                val cart = ReservationCartData(
                    ArrayList(),
                    ArrayList(),
                    ArrayList()
                )
                // A null data or list counts as empty. A null product field throws at its !!, and
                // the catch drops the whole update, so the counts and reservationProduct keep their
                // earlier values.
                val waitlisted = response.data?.waitlisted.orEmpty()
                val reserved = response.data?.reserved.orEmpty()
                if (waitlisted.size > 0) {
                    for (i in waitlisted.indices) {
                        cart.productId.add(waitlisted[i].productDetail?.productId!!)
                        cart.variantId.add(waitlisted[i].productDetail?.variantId!!)
                        cart.variantTitle.add(waitlisted[i].productDetail?.variantTitle!!)
                    }
                }
                if (reserved.size > 0) {
                    for (i in reserved.indices) {
                        cart.productId.add(reserved[i].productDetail?.productId!!)
                        cart.variantId.add(reserved[i].productDetail?.variantId!!)
                        cart.variantTitle.add(reserved[i].productDetail?.variantTitle!!)
                    }
                }
                waitlistedCount = waitlisted.size
                reservedCount = reserved.size
                // The total is the sum of both list sizes, taken after every item was added, so it
                // matches the length of the lists.
                cartCount = (waitlistedCount + reservedCount).toString()
                reservationViewModel.reservationProduct.value = cart
            } catch (e: Exception) {
                // The failure is only printed, and the user sees nothing for it.
                e.printStackTrace()
            }

        }


        fun getRemoveUrl(): String {
            return removeUrl
        }

        fun getCheckoutUrl(): String {
            return checkoutUrl
        }

        // Uses the reservation hanger only when reservations are enabled and requested
        fun selectHanger(
            cartHanger: View,
            reservationHanger: View,
            pinned:Boolean
        ): View =
             if (AppSettings.common_reservation_enable && pinned) reservationHanger else cartHanger



        fun loadCart(reservationViewModel: ReservationViewModel, activity: Activity){
            // On success, reservation is set before buildCart runs, so observers of reservation
            // still get the new response even if buildCart throws.
            reservationViewModel.loadReservation(
                cartUrl,
                onReservationSuccessResponse = { data ->
                    reservationViewModel.reservation.value = data
                    buildCart(data, reservationViewModel)
                },
                onErrorReturn = { throwable ->
                    DialogUtils.showAlertDialog(
                        activity,
                        throwable.message.toString(),
                        "ok"
                    ) {}
                    reservationViewModel.loading.value = false
                }
            )
        }

    }


}

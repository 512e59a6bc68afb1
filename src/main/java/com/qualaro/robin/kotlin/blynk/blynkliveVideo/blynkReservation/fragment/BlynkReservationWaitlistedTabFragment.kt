/*
 * A reservation tab that lists the waitlisted items; a null response or missing data shows an
 * empty list.
 */
package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment

import com.qualaro.robin.kotlin.mvvm.model.response.reservation.BlynkReservationResponse
import com.qualaro.robin.kotlin.viewmodel.ReservationViewModel

class BlynkReservationWaitlistedTabFragment(
    reservationResponse: BlynkReservationResponse? = null,
    reservationViewModel: ReservationViewModel? = null
) : ReservationTabFragment(reservationResponse?.data?.waitlisted)

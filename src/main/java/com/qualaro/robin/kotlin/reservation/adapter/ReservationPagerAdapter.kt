/*
 * Turns the reservation tab titles into ViewPager2 pages, one fragment per index. Indices map to
 * reserved, waitlisted or expired tab fragments, and each fragment gets the same response and view
 * model that were passed to the adapter. FragmentStateAdapter calls createFragment as pages are
 * needed, while getItemCount decides how many pages exist.
 */
package com.qualaro.robin.kotlin.reservation.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment.BlynkReservationExpiredTabFragment
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment.BlynkReservationReservedTabFragment
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment.BlynkReservationWaitlistedTabFragment
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.BlynkReservationResponse
import com.qualaro.robin.kotlin.viewmodel.ReservationViewModel

class ReservationPagerAdapter(
    fragment: Fragment,
    private val tabTitles: Array<String>,
    viewPager: ViewPager2,
    private var reservationResponse: BlynkReservationResponse,
    private var reservationViewModel: ReservationViewModel
) : FragmentStateAdapter(fragment) {

    /**
     * Indices 0, 1 and 2 pick the three tabs. createFragment checks them in order, and any other
     * index falls through to a waitlisted fragment.
     */
    private var reservedPosition = 0
    private var waitlistedPosition = 1
    private var expiredPosition = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            reservedPosition -> BlynkReservationReservedTabFragment(
                reservationResponse,
                reservationViewModel
            )

            waitlistedPosition -> BlynkReservationWaitlistedTabFragment(
                reservationResponse,
                reservationViewModel
            )

            expiredPosition -> BlynkReservationExpiredTabFragment(
                reservationResponse,
                reservationViewModel
            )

            else -> BlynkReservationWaitlistedTabFragment(
                reservationResponse,
                reservationViewModel
            )
        }
    }

    /**
     * The page count comes from tabTitles, not from the three positions. Two titles show only
     * reserved and waitlisted, and a fourth title adds a second waitlisted page.
     */
    override fun getItemCount(): Int = tabTitles.size
}

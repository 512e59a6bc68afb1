/*
 * Builds the reservations screen: a row of equal-width tab buttons made from a string array, and a
 * ViewPager2 whose adapter is created only after the view model publishes a reservation. The view
 * model and its repository are plain locals made in onViewCreated, not obtained from a
 * ViewModelProvider, so a new pair is built each time the view is recreated. The observer is
 * registered before loadCart runs, so a value the load posts is delivered.
 */
package com.qualaro.robin.kotlin.reservation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.mymariahsboutique.R
import com.qualaro.robin.kotlin.data.network.ReservationApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.ReservationRepository
import com.qualaro.robin.kotlin.reservation.adapter.ReservationPagerAdapter
import com.qualaro.robin.kotlin.reservation.cart.ReservationCartHelper
import com.qualaro.robin.kotlin.viewmodel.ReservationViewModel

/** The reservations screen: one tab per title, filled once the cart has loaded. */
class ReservationFragment : Fragment(R.layout.fragment_reservation) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ReservationViewModel(ReservationRepository(RetrofitClient.retrofit.create(ReservationApi::class.java)))
        val viewPager = view.findViewById<ViewPager2>(R.id.reservation_pager)
        val tabs = view.findViewById<LinearLayout>(R.id.reservation_tabs)
        val titles = resources.getStringArray(R.array.reservation_tab_titles)
        titles.forEachIndexed { position, title ->
            val tab = Button(requireContext())
            tab.text = title
            // Tab i moves the pager to page i, so the tab order follows the titles array, the same
            // array handed to the adapter.
            tab.setOnClickListener { viewPager.currentItem = position }
            // Width 0 with weight 1 shares the row evenly; for example, three titles each take a
            // third.
            tabs.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        viewModel.reservation.observe(viewLifecycleOwner) {
            // Each reservation value replaces the whole adapter, so the pager is rebuilt on every
            // update.
            viewPager.adapter = ReservationPagerAdapter(this, titles, viewPager, it, viewModel)
        }
        ReservationCartHelper.loadCart(viewModel, requireActivity())
    }
}

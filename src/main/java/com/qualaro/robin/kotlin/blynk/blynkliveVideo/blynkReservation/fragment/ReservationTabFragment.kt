/*
 * Shows a list of reservation variant titles in a ListView, falling back to an empty view; each
 * subclass picks which item list to pass in.
 */
package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.mymariahsboutique.R
import com.qualaro.robin.kotlin.mvvm.model.response.reservation.BlynkReservationResponse

/** Lists one tab's reservations by variant title, kept in the arguments so that a re-created tab shows them again. */
open class ReservationTabFragment(items: List<BlynkReservationResponse.Item>?) :
    Fragment(R.layout.fragment_reservation_tab) {

    /**
     * Titles are worked out once, at construction. An item with no product detail or variant title
     * becomes an empty row. onViewCreated reads only these stored arguments.
     */
    init {
        arguments = Bundle().apply {
            putStringArrayList("titles", ArrayList(items.orEmpty().map { it.productDetail?.variantTitle.orEmpty() }))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.reservation_list)
        // The empty view appears when the adapter has no rows, for example when the item list was
        // null.
        list.emptyView = view.findViewById(R.id.reservation_empty)
        list.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1,
            requireArguments().getStringArrayList("titles").orEmpty()
        )
    }
}

/*
 * Builds the cart screen in three steps: web blocks from the configured cart slots, the
 * reservations button, then the visible cart lines and totals. Each block is registered in the
 * shared AppSettings.cartPageWebViews list, which is cleared when blocks are rebuilt and when the
 * view goes away. HomeActivity calls showCart again after cart changes to rebuild the lines.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import app.config.AppConfig
import app.config.AppSettings
import com.mymariahsboutique.R
import com.qualaro.robin.kotlin.cart2.CartBridge
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget
import com.qualaro.robin.kotlin.notifications.CartWebViewBannerResponse
import com.qualaro.robin.kotlin.reservation.ReservationFragment
import java.util.Locale

/** The cart: its lines, totals and savings, the cart-page web blocks around them, and the reservations button. */
class CartFragment : Fragment(R.layout.fragment_cart) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The blocks are added before the lines are listed, so each container holds its blocks by
        // the time showCart runs.
        addCartBanners(view)
        val reservations = view.findViewById<View>(R.id.cart_reservations_button)
        // The button shows only when both reservation flags are true; otherwise it takes no space.
        reservations.visibility =
            if (AppSettings.common_reservation_enable && AppSettings.show_cart_reservation_button) View.VISIBLE else View.GONE
        reservations.setOnClickListener {
            // The reservations screen replaces this fragment and is added to the back stack, so
            // Back returns to the cart.
            parentFragmentManager.beginTransaction().replace(R.id.home_container, ReservationFragment())
                .addToBackStack(null).commit()
        }
        showCart()
    }

    /** One web block per configured cart slot, named by its slot; the blocks go into AppSettings.cartPageWebViews. */
    private fun addCartBanners(view: View) {
        // Clearing first keeps blocks from an earlier view out of the shared list.
        AppSettings.cartPageWebViews.clear()
        // Without a slot response, no blocks are added and the shared list stays empty.
        val slots = AppSettings.cartWebViewBannerResponse ?: return
        // Blocks go into each container in list order. For example, the middle container gets
        // below_cart_item, then below_add_more, then above_price_details.
        val places = listOf(
            R.id.cart_banners_top to listOf("above_cart_item" to slots.aboveCartItem),
            R.id.cart_banners_middle to listOf("below_cart_item" to slots.belowCartItem,
                "below_add_more" to slots.belowAddMore, "above_price_details" to slots.abovePriceDetails),
            R.id.cart_banners_bottom to listOf("below_price_details" to slots.belowPriceDetails,
                "above_clear_cart" to slots.aboveClearCart))
        for ((containerId, banners) in places) {
            val container = view.findViewById<LinearLayout>(containerId)
            for ((slot, banner) in banners) {
                // Slots with no banner are skipped, so a container can end up empty.
                if (banner != null) container.addView(banner(slot, banner))
            }
        }
    }

    private fun banner(slot: String, banner: CartWebViewBannerResponse.WebViewBannerModel): WebviewBannerWidget {
        val widget = WebviewBannerWidget(requireActivity())
        widget.codeBlockId = slot
        // Every block is registered, hidden ones included, so the shared list can hold widgets
        // that show nothing.
        AppSettings.cartPageWebViews.add(widget)
        widget.visibility = if (banner.visibility) View.VISIBLE else View.GONE
        // A hidden block, or one with empty content, stays in the layout but loads nothing.
        if (banner.visibility && banner.content.isNotEmpty()) {
            widget.showLoading()
            // The URL flag is true only for a content type of exactly "url". The completion
            // callback ignores its result.
            widget.loadContent(banner.content, banner.contentType == "url", banner.contentType, slot) {}
        }
        return widget
    }

    /** Lists the cart's lines (hidden products stay out) and its totals. */
    fun showCart() {
        // HomeActivity can call this while no view exists; in that case it returns without doing
        // anything.
        val view = view ?: return
        val context = requireActivity()
        val lines = view.findViewById<LinearLayout>(R.id.cart_lines)
        // Clearing first lets repeated calls rebuild the list without duplicating lines.
        lines.removeAllViews()
        // Hidden lines are filtered out here. A cart that holds only hidden lines therefore shows
        // the empty message.
        val products = CartBridge.getCartProducts(context).filter { !it.hiddenProduct }
        for (product in products) {
            val line = LayoutInflater.from(context).inflate(R.layout.item_cart_line, lines, false)
            line.findViewById<TextView>(R.id.line_name).text = product.name
            // A null option title is shown as an empty string.
            line.findViewById<TextView>(R.id.line_details).text = getString(R.string.ui_cart_line_details,
                product.optionTitle ?: "", product.quantity, price(product.sellingPrice))
            if (!product.handle.isNullOrEmpty()) {
                CartBridge.styleViewDescriptionButton(line.findViewById<AppCompatButton>(R.id.line_description_button),
                    context, "https://" + AppConfig.SHOP_DOMAIN + "/products/" + product.handle)
            }
            lines.addView(line)
        }
        view.findViewById<View>(R.id.cart_empty).visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
        // The totals come from CartBridge.buildCartSummary, not from the lines listed above.
        val summary = CartBridge.buildCartSummary(context)
        view.findViewById<TextView>(R.id.cart_total).text = getString(R.string.ui_cart_total, price(summary.totalAfterSavings))
        view.findViewById<TextView>(R.id.cart_savings).text = getString(R.string.ui_cart_savings, price(summary.cartSavings))
    }

    /**
     * Locale.US keeps a dot as the decimal mark. 12.5 with "USD" gives "12.50 USD"; with an empty
     * currency code, trim turns "12.50 " into "12.50".
     */
    private fun price(value: Float) = String.format(Locale.US, "%.2f %s", value, AppSettings.isoCurrencyCode).trim()

    override fun onDestroyView() {
        // Clearing here lets the shared list drop the widgets of the view being destroyed.
        AppSettings.cartPageWebViews.clear()
        super.onDestroyView()
    }
}

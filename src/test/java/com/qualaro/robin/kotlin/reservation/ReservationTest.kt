/*
 * Runs the reservation flow through ReservationViewModel against a local server from startStandIn.
 * It covers claims, cart loading, cancelling and checkout, and the error paths for server
 * messages, no network and non-JSON failures. A final test opens the cart screen's tabs. Every
 * call's success and error callbacks append to answers, and awaitMain waits until enough answers
 * have arrived. setUp starts the server, signs in the user and builds the view model over the
 * Retrofit client's ReservationApi. tearDown stops the server after each test. The server's stock
 * map and holdMillis decide what a claim answers.
 */
package com.qualaro.robin.kotlin.reservation

import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import androidx.viewpager2.widget.ViewPager2
import app.config.AppConfig
import app.config.SessionManager
import com.mymariahsboutique.R
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.data.network.ReservationApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationCheckoutRequest
import com.qualaro.robin.kotlin.mvvm.model.request.reservation.ReservationClaimRequest
import com.qualaro.robin.kotlin.mvvm.repository.ReservationRepository
import com.qualaro.robin.kotlin.reservation.cart.ReservationCartHelper
import com.qualaro.robin.kotlin.viewmodel.ReservationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.StandInServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ReservationTest {

    private val userEmail = "ann@example.com"
    private lateinit var server: StandInServer
    private lateinit var viewModel: ReservationViewModel
    /**
     * Collects callback results in arrival order. Error answers get an "error: " prefix so tests
     * can tell them apart.
     */
    private val answers = mutableListOf<String>()

    @Before
    fun setUp() {
        server = startStandIn()
        SessionManager.setCurrentUser(SessionManager().apply { email = userEmail })
        viewModel = ReservationViewModel(ReservationRepository(RetrofitClient.retrofit.create(ReservationApi::class.java)))
    }

    @After
    fun tearDown() = server.stop()

    /**
     * A fully created HomeActivity, used as the host that loadCart and the cart screen need.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Claims variantId of product p1 for the signed-in email. Both outcomes append to answers.
     */
    private fun claim(variantId: String, title: String) = viewModel.claimReservation(
        ReservationCartHelper.getClaimVariantUrl(), ReservationClaimRequest(AppConfig.APP_ID, userEmail, "p1", variantId, title),
        { answers += it.message!! }, { answers += "error: " + it.message })

    @Test
    fun claimsFillTheCartThenCancelAndCheckoutAnswer() {
        // Zero stock for v2 makes its claim come back waitlisted, while v1 is reserved.
        server.stock["v2"] = 0
        claim("v1", "Red / S")
        claim("v2", "Blue / M")
        awaitMain { answers.size == 2 }
        // Compared as sets because the two claims may answer in either order.
        assertEquals(setOf("Variant reserved", "Variant waitlisted"), answers.toSet())

        ReservationCartHelper.loadCart(viewModel, home())
        awaitMain { viewModel.reservationProduct.value != null }
        // v2 is listed before v1, and the titles follow the same order. cartCount counts both
        // claims, as the text "2", while reservedCount counts only the reserved one.
        assertEquals(listOf("v2", "v1"), viewModel.reservationProduct.value!!.variantId)
        assertEquals(listOf("Blue / M", "Red / S"), viewModel.reservationProduct.value!!.variantTitle)
        assertEquals("2", ReservationCartHelper.cartCount)
        assertEquals(1, ReservationCartHelper.reservedCount)

        // The waitlisted claim's server ID completes the removal URL.
        val waitlisted = viewModel.reservation.value!!.data!!.waitlisted!![0]
        viewModel.cancelReservation(ReservationCartHelper.getRemoveUrl() + waitlisted.id,
            { answers += it.message!! }, { answers += "error: " + it.message })
        viewModel.checkout(ReservationCartHelper.getCheckoutUrl(), ReservationCheckoutRequest(AppConfig.APP_ID, userEmail, "c-1"),
            { answers += it.message!! }, { answers += "error: " + it.message })
        awaitMain { answers.size == 4 }
        // The checkout reports one reserved item because v1 is reserved and v2 was only waitlisted
        // and has just been removed.
        assertEquals(setOf("Reservation removed", "Checked out 1 reserved item(s) in c-1"), answers.drop(2).toSet())

        val app = RuntimeEnvironment.getApplication()
        val cartHanger = View(app)
        val reservationHanger = View(app)
        // With true, selectHanger returns its second view, the reservation one.
        assertSame(reservationHanger, ReservationCartHelper.selectHanger(cartHanger, reservationHanger, true))
    }

    @Test
    fun aServerErrorMessageReachesOnErrorReturn() {
        claim("v1", "Red / S")
        awaitMain { answers.size == 1 }
        // A second claim of the same variant makes the server send a JSON error message, which
        // reaches the error callback unchanged.
        claim("v1", "Red / S")
        awaitMain { answers.size == 2 }
        assertEquals("error: Variant already claimed", answers[1])
    }

    @Test
    fun offlineCallsAnswerNoInternetConnection() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        claim("v1", "Red / S")
        // No await is needed: with no active network, the error callback has already run before
        // claim returns.
        assertEquals(listOf("error: NO INTERNET CONNECTION"), answers)
        ReservationCartHelper.loadCart(viewModel, home())
        // loadCart shows the same text in a dialog and leaves loading false.
        assertEquals("NO INTERNET CONNECTION", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(false, viewModel.loading.value)
    }

    @Test
    fun failuresWithoutAJsonMessageStillReachOnErrorReturn() {
        // Port 0 lets the system choose a free port. Every path answers 502 with an HTML body, not
        // JSON.
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        gateway.createContext("/") { exchange ->
            val page = "<html>Bad gateway</html>".toByteArray()
            exchange.sendResponseHeaders(502, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        gateway.start()
        val url = "http://127.0.0.1:${gateway.address.port}/api/v1/mobile"
        viewModel.cancelReservation("$url/remove/1", { answers += it.message!! }, { answers += "error: " + it.message })
        viewModel.loadReservation("$url/dashboard/cart", { answers += it.message!! }, { answers += "error: " + it.message })
        awaitMain { answers.size == 2 }
        // Stopping the server before the claim makes its port refuse connections, so the third
        // call exercises a connection failure rather than an HTTP error.
        gateway.stop(0)
        viewModel.claimReservation("$url/claim/variant", ReservationClaimRequest(AppConfig.APP_ID, userEmail, "p1", "v1", "Red / S"),
            { answers += it.message!! }, { answers += "error: " + it.message })
        awaitMain { answers.size == 3 }
        // Without a JSON message, the error text begins with the HTTP status.
        assertTrue(answers.toString(), answers.take(2).all { it.startsWith("error: HTTP 502") })
        assertTrue(answers[2], answers[2].startsWith("error: Failed to connect"))
    }

    @Test
    fun theCartOpensTheTabsWithTheirItems() {
        server.stock["v2"] = 0
        // holdMillis 0 makes the v3 claim lapse at once, so it shows as expired. The value 60 000
        // keeps the later claims held.
        server.holdMillis = 0
        claim("v3", "Green / L")
        awaitMain { answers.size == 1 }
        server.holdMillis = 60_000
        claim("v1", "Red / S")
        claim("v2", "Blue / M")
        awaitMain { answers.size == 3 }

        val home = home()
        home.loadCartFragment()
        // The reservations button only exists once the cart fragment's view is in place.
        awaitMain { home.findViewById<View>(R.id.cart_reservations_button) != null }
        home.findViewById<View>(R.id.cart_reservations_button).performClick()
        awaitMain { home.findViewById<ViewPager2>(R.id.reservation_pager)?.adapter != null }
        val screen = home.supportFragmentManager.findFragmentById(R.id.home_container) as ReservationFragment
        val tabs = home.findViewById<LinearLayout>(R.id.reservation_tabs)
        // Clicks each of the three tabs and waits for the pager's page fragment, tagged "f" plus
        // its position, to have a view.
        val shown = (0..2).map { position ->
            tabs.getChildAt(position).performClick()
            awaitMain { screen.childFragmentManager.findFragmentByTag("f$position")?.view != null }
            val list = screen.childFragmentManager.findFragmentByTag("f$position")!!.requireView()
                .findViewById<ListView>(R.id.reservation_list)
            (tabs.getChildAt(position) as Button).text.toString() to (0 until list.adapter.count).map { list.adapter.getItem(it) }
        }
        // Each tab holds one title: reserved v1, waitlisted v2 and expired v3.
        assertEquals(listOf("Reserved" to listOf("Red / S"), "Waitlisted" to listOf("Blue / M"),
            "Expired" to listOf("Green / L")), shown)
    }
}

/*
 * Runs PasswordViewModel.resetPassword against the test shop that setUp prepares before each test.
 * A known email yields a response whose customerRecover has no user errors. An unknown email
 * yields the shop's error message.
 */
package com.qualaro.robin.kotlin.viewmodel

import com.qualaro.robin.kotlin.checkout.awaitOnMain
import com.qualaro.robin.kotlin.checkout.useTestShop
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordViewModelTest {
    @Before
    fun setUp() = useTestShop()

    /**
     * The same callback is passed as both handler arguments, so the awaited value may be a
     * response or a message string, hence the cast.
     */
    private fun reset(email: String) = awaitOnMain { answer -> PasswordViewModel().resetPassword(email, answer, answer) }

    @Test
    fun resetPasswordRecoversTheCustomer() {
        val response = reset("jane@example.com") as GraphResponse<*>
        assertTrue((response.data as Storefront.Mutation).customerRecover.customerUserErrors.isEmpty())
    }

    @Test
    fun anUnknownEmailGivesTheShopsError() {
        assertEquals("Could not find customer", reset("nobody@example.com"))
    }
}

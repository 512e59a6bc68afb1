/*
 * The status and message returned by the claim and cancel reservation calls.
 */
package com.qualaro.robin.kotlin.mvvm.model.response.reservation

data class ClaimResponse(
    val status: String?,
    val message: String?
)

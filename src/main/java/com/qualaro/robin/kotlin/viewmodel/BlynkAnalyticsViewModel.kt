/*
 * Exposes one record method per analytics event type. Each method passes url, event and both
 * callbacks straight to BlynkAnalyticsRepository.recordEvent, and the view model adds no state or
 * threading of its own. The methods differ only in the event parameter's type, so the compiler
 * checks which event class a caller sends.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.module.model.request.analytics.AudienceViewEvent
import com.qualaro.robin.kotlin.module.model.request.analytics.LiveVideoEvent
import com.qualaro.robin.kotlin.module.model.request.analytics.ProductRemovedEvent
import com.qualaro.robin.kotlin.module.model.request.analytics.ProductsSelectedEvent
import com.qualaro.robin.kotlin.mvvm.repository.BlynkAnalyticsRepository

class BlynkAnalyticsViewModel(private val repository: BlynkAnalyticsRepository) : ViewModel() {

    /**
     * Returns whatever recordEvent returns; the success and failure callbacks are the repository's
     * to call.
     */
    fun recordAudienceViewEvent(url: String, event: AudienceViewEvent, success: () -> Unit, failure: (Throwable) -> Unit) =
        repository.recordEvent(url, event, success, failure)

    fun recordProductsSelectedEvent(url: String, event: ProductsSelectedEvent, success: () -> Unit, failure: (Throwable) -> Unit) =
        repository.recordEvent(url, event, success, failure)

    fun recordLiveVideoEvent(url: String, event: LiveVideoEvent, success: () -> Unit, failure: (Throwable) -> Unit) =
        repository.recordEvent(url, event, success, failure)

    fun recordProductRemovedEvent(url: String, event: ProductRemovedEvent, success: () -> Unit, failure: (Throwable) -> Unit) =
        repository.recordEvent(url, event, success, failure)
}

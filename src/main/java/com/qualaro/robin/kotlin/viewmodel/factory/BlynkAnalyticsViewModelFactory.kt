/*
 * Builds BlynkAnalyticsViewModel instances backed by a BlynkAnalyticsRepository around a Retrofit
 * BlynkAnalyticsApi service. The repository is created when the factory is, and that reads the
 * lazy service right away instead of deferring it.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.BlynkAnalyticsRepository
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModel

class BlynkAnalyticsViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val blynkAnalyticsApi by lazy {
        RetrofitClient.retrofit.create(BlynkAnalyticsApi::class.java)
    }

    private val repository = BlynkAnalyticsRepository.create(context, blynkAnalyticsApi)

    /**
     * Each call returns a fresh BlynkAnalyticsViewModel that shares one repository, whatever
     * modelClass asks for. A request for another type fails with a cast error at the caller.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BlynkAnalyticsViewModel(repository) as T
    }

}

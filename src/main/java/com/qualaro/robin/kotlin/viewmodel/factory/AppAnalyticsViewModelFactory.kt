/*
 * Builds AppAnalyticsViewModel instances backed by an AppAnalyticsRepository around a Retrofit
 * AppAnalyticsApi service. Creating the repository during construction reads the lazy service, so
 * the service is made together with the factory.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.AppAnalyticsApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.AppAnalyticsRepository
import com.qualaro.robin.kotlin.viewmodel.AppAnalyticsViewModel

class AppAnalyticsViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val appAnalyticsApi by lazy {
        RetrofitClient.retrofit.create(AppAnalyticsApi::class.java)
    }

    private val repository = AppAnalyticsRepository.create(context, appAnalyticsApi)

    /**
     * Every call ignores modelClass and returns a new AppAnalyticsViewModel on the one shared
     * repository. A caller asking for another type fails with a cast error.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AppAnalyticsViewModel(repository) as T
    }

}

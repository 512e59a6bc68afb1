/*
 * Builds GrowaveRewardsViewModel instances backed by a GrowaveRewardsRepository around a Retrofit
 * GrowaveRewardsApi service. Because the repository is created at construction, the lazy service
 * is read and created at that moment too.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.GrowaveRewardsRepository
import com.qualaro.robin.kotlin.viewmodel.GrowaveRewardsViewModel

class GrowaveRewardsViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {
    private val growaveRewardsApi by lazy {
        RetrofitClient.retrofit.create(GrowaveRewardsApi::class.java)
    }

    private val repository = GrowaveRewardsRepository.create(context, growaveRewardsApi)

    /**
     * Every view model made here shares the single repository. modelClass is not checked, so a
     * request for any other type surfaces as a cast error at the caller.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GrowaveRewardsViewModel(repository) as T
    }
}

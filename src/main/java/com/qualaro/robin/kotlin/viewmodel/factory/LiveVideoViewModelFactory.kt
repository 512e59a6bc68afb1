/*
 * Builds LiveVideoViewModel instances backed by a LiveVideoRepository around a Retrofit
 * LiveVideoApi service. Creating the repository during construction reads the lazy service, so the
 * service is made together with the factory.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.LiveVideoRepository
import com.qualaro.robin.kotlin.viewmodel.LiveVideoViewModel

class LiveVideoViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val liveVideoApi by lazy {
        RetrofitClient.retrofit.create(LiveVideoApi::class.java)
    }
    private val repository = LiveVideoRepository.create(context, liveVideoApi)

    /**
     * Each call gives a new LiveVideoViewModel over the one repository, and modelClass is ignored.
     * A request for another type fails with a cast error at the caller.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LiveVideoViewModel(repository) as T
    }

}

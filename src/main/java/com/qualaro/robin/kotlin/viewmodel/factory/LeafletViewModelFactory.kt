/*
 * Builds LeafletViewModel instances backed by a LeafletRepository around a Retrofit LeafletApi
 * service. The repository is made at construction, and that first read creates the lazy service at
 * once.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.LeafletRepository
import com.qualaro.robin.kotlin.viewmodel.LeafletViewModel

class LeafletViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {
        private val leafletApi by lazy {
                RetrofitClient.retrofit.create(LeafletApi::class.java)
        }

    private val repository = LeafletRepository.create(context, leafletApi)

    /**
     * Returns a new LeafletViewModel on the shared repository, whatever modelClass asks for. A
     * request for another class fails with a cast error where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LeafletViewModel(repository) as T
    }
}

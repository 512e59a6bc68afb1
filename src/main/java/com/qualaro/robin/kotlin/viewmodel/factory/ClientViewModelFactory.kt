/*
 * Builds ClientViewModel instances backed by a ClientRepository around a Retrofit ClientApi
 * service. The repository is made during construction, and that is the first read of the lazy
 * service, so both are created with the factory.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.ClientApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.ClientRepository
import com.qualaro.robin.kotlin.viewmodel.ClientViewModel

class ClientViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val clientApi by lazy {
        RetrofitClient.retrofit.create(ClientApi::class.java)
    }

    private val repository = ClientRepository.create(context, clientApi)

    /**
     * Always returns a new ClientViewModel over the one repository, whatever modelClass names. A
     * request for any other type fails with a cast error where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ClientViewModel(repository) as T
    }

}

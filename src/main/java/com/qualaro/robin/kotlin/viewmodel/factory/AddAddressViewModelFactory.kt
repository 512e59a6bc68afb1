/*
 * Builds AddAddressViewModel instances backed by a repository around a Retrofit AddAddressApi
 * service. The repository is created with the factory, and that first read of the lazy service
 * creates it at construction.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.AddAddressApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.AddAddressRepository
import com.qualaro.robin.kotlin.viewmodel.AddAddressViewModel

class AddAddressViewModelFactory(private var context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val addAddressApi by lazy {
        RetrofitClient.retrofit.create(AddAddressApi::class.java)
    }

    private val repository = AddAddressRepository.create(context, addAddressApi)

    /**
     * Ignores modelClass and always returns a new AddAddressViewModel that shares the single
     * repository. The unchecked cast means asking for another class fails only where the result is
     * used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AddAddressViewModel(repository) as T
    }

}

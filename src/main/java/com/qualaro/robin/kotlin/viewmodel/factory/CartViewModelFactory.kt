/*
 * Builds CartViewModel instances backed by a CartRepository around a Retrofit CartApi service.
 * Creating the repository at construction reads the lazy service at once, so the service exists as
 * soon as the factory does.
 */
package com.qualaro.robin.kotlin.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.CartApi
import com.qualaro.robin.kotlin.data.network.RetrofitClient
import com.qualaro.robin.kotlin.mvvm.repository.CartRepository
import com.qualaro.robin.kotlin.viewmodel.CartViewModel

class CartViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val cartApi by lazy {
        RetrofitClient.retrofit.create(CartApi::class.java)
    }

    private val repository = CartRepository.create(context, cartApi)

    /**
     * Ignores modelClass and returns a new CartViewModel on the shared repository. A request for
     * any other type fails with a cast error where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CartViewModel(repository) as T
    }

}

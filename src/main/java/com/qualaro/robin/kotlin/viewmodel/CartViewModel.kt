/*
 * A ViewModel that holds a CartRepository and has no members of its own.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.mvvm.repository.CartRepository

class CartViewModel(private val repository: CartRepository) : ViewModel()

/*
 * A ViewModel that holds an AddAddressRepository and has no members of its own.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.mvvm.repository.AddAddressRepository

class AddAddressViewModel(private val repository: AddAddressRepository) : ViewModel()

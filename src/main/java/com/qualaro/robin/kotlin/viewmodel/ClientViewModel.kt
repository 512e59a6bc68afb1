/*
 * A ViewModel that holds a ClientRepository and has no members of its own.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.mvvm.repository.ClientRepository

class ClientViewModel(private val repository: ClientRepository) : ViewModel()

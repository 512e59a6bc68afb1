/*
 * A ViewModel that holds a LeafletRepository and has no members of its own.
 */
package com.qualaro.robin.kotlin.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.mvvm.repository.LeafletRepository

class LeafletViewModel(private val repository: LeafletRepository) : ViewModel()
